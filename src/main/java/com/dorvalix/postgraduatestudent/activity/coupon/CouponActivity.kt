/*
 * Lists the user's coupons page by page, with pull-to-refresh and load-more. mCurrentPage holds
 * the only paging state: onRefresh resets it to 1, onLoadMore raises it, and both then call
 * usercouponlist. That call's single callback replaces the list and toggles the empty-page view on
 * page 1, or appends to the list on later pages. Loading starts once from onCreate with page 1.
 */
package com.dorvalix.postgraduatestudent.activity.coupon

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.modules.CouponResponse
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import kotlinx.android.synthetic.main.activity_order.*

class CouponActivity : BaseTitleActivity(), OnRefreshListener, OnLoadMoreListener {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CouponActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order
    }

    // 1-based page number sent with each request. It also tells the callback whether to replace or
    // append.
    private var mCurrentPage = 1

    private val couponAdapter = CouponAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBaseTitle("优惠券")
        mRefreshLayout.setOnRefreshListener(this)
        mRefreshLayout.setOnLoadMoreListener(this)
        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.adapter = couponAdapter

        usercouponlist()
    }


    private fun usercouponlist() {
        YAApplication.instances.request
            .usercouponlist(mCurrentPage)
            .enqueue(object : CustomCallback("usercouponlist") {
                override fun onResponseSucceed(data: Any) {
                    val response = GsonUtils.fromAny(data, CouponResponse::class.java)
                    // Page 1 means a first load or a refresh, so the old list is dropped. For
                    // example, a refresh after three pages shows only the new page 1.
                    if (mCurrentPage == 1) {
                        couponAdapter.refreshData(response.records)
                        if (response.records == null || response.records.isEmpty())
                            defaultpageView.show()
                        else
                            defaultpageView.hide()
                    } else {
                        couponAdapter.addAll(response.records)
                    }
                    // Both are finished because the same callback serves refresh and load-more,
                    // and either spinner may be running.
                    mRefreshLayout.finishRefresh()
                    mRefreshLayout.finishLoadMore()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    // A failed load-more gives its page back, so the next one asks for it again.
                    if (mCurrentPage > 1) mCurrentPage--
                    mRefreshLayout.finishRefresh()
                    mRefreshLayout.finishLoadMore()
                }

            })

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting before the request makes the callback replace the adapter's data instead of
        // appending to it.
        mCurrentPage = 1
        usercouponlist()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Raised before the request, for example from 1 to 2, so the callback appends the next
        // page.
        mCurrentPage++
        usercouponlist()
    }
}
