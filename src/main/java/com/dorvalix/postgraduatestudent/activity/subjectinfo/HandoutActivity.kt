/*
 * Shows a subject's handout records as a paged list with pull-to-refresh and load-more. Callers
 * open it through startActivity, which passes the subject id and name as extras. onCreate reads
 * those extras, wires the refresh layout and the RecyclerView, then loads page 1. Every load goes
 * through handoutlist, which requests mCurrentPage for mSubjectId. onRefresh and onLoadMore change
 * mCurrentPage before each request, and both the success and error paths stop both loading
 * indicators.
 */
package com.dorvalix.postgraduatestudent.activity.subjectinfo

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
import com.dorvalix.postgraduatestudent.adapter.HandoutAdapter
import com.dorvalix.postgraduatestudent.modules.HandoutResponse
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.GsonUtils

import kotlinx.android.synthetic.main.activity_handout.*

/**
 * 讲义记录
 */
class HandoutActivity : BaseTitleActivity(), OnRefreshListener, OnLoadMoreListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_handout
    }

    // Subject id read from the "id" extra in onCreate and sent with every page request.
    private var mSubjectId: String = ""
    // One-based page index that is shared by the gesture handlers and the response handlers; its
    // value at response time decides whether results replace the list or are appended to it.
    private var mCurrentPage = 1
    private val handoutAdapter = HandoutAdapter()

    companion object {
        // The "id" and "name" keys must match the ones onCreate reads.
        fun startActivity(context: Context, subjectId: String, subjectName: String) {
            val intent = Intent(context, HandoutActivity::class.java)
            intent.putExtra("id", subjectId)
            intent.putExtra("name", subjectName)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSubjectId = intent.getStringExtra("id").toString()
        setBaseTitle(intent.getStringExtra("name"))
        mRefreshLayout.setOnRefreshListener(this)
        mRefreshLayout.setOnLoadMoreListener(this)

        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.adapter = handoutAdapter
        handoutlist()
    }

    private fun handoutlist() {
        YAApplication.getInstances().getRequest().handoutlist(mCurrentPage, mSubjectId)
            .enqueue(object : CustomCallback("handoutlist") {
                override fun onResponseSucceed(data: Any) {
                    val handoutResponse = GsonUtils.fromAny(data, HandoutResponse::class.java)
                    // Page 1 replaces the adapter contents, so after pages 1 to 3 are loaded, a
                    // refresh shows only the new page 1. The empty view is only re-evaluated on
                    // page 1.
                    if (mCurrentPage == 1) {
                        handoutAdapter.refreshData(handoutResponse.records)
                        if (handoutResponse.records == null || handoutResponse.records!!.isEmpty()) {
                            defaultpageView.show()
                        } else {
                            defaultpageView.hide()
                        }
                    } else {
                        handoutAdapter.addAll(handoutResponse.records)
                    }
                    // Both finish calls are made because the same handler serves both gestures, so
                    // whichever indicator is running stops.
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
        mCurrentPage = 1
        handoutlist()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advances the page before the request, so from page 2 this asks for page 3.
        mCurrentPage++
        handoutlist()
    }
}
