/*
 * Shows the user's orders as a paged list with pull-to-refresh and load-more. mCurrentPage decides
 * which page orderlist requests. A refresh resets it to 1 and the response replaces the adapter's
 * rows, while load-more increments it and the response is appended. The activity also listens on
 * EventBus: an event with code 1027 reloads the list and, when UserManager holds a current order
 * id, opens AddressActivity for that id.
 */
package com.dorvalix.postgraduatestudent.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.activity.address.AddressActivity
import com.dorvalix.postgraduatestudent.modules.OrderListResponse
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import kotlinx.android.synthetic.main.activity_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Suppress("NAME_SHADOWING")
class OrderActivity : BaseTitleActivity(),OnRefreshListener,OnLoadMoreListener {

    /**
     * Page to request next. At 1 the response replaces the list instead of extending it.
     */
    private var mCurrentPage = 1
    private val orderAdapter:OrderAdapter = OrderAdapter()

    companion object{
        fun startActivity(context: Context){
            context.startActivity(Intent(context,OrderActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBaseTitle("我的订单")
        // Registering here lets onEventMsg receive Events that are posted while this screen
        // exists.
        EventBus.getDefault().register(this)
        mRefreshLayout.setOnRefreshListener(this)
        mRefreshLayout.setOnLoadMoreListener(this)
        mRecyclerView.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        mRecyclerView.adapter = orderAdapter
        // The first load asks for page 1, since mCurrentPage starts there.
        orderlist()
    }

    private fun orderlist(){
        YAApplication.instances.request.orderlist(mCurrentPage).enqueue(object :CustomCallback("orderlist"){
            override fun onResponseSucceed(data: Any) {
                val orderListResponse = GsonUtils.fromAny(data,OrderListResponse::class.java)
                if (mCurrentPage == 1){
                    orderAdapter.refreshData(orderListResponse.records)
                    // An empty or null first page shows defaultpageView in place of the list.
                    // Later empty pages just append nothing.
                    if (orderListResponse.records.isNullOrEmpty()){
                        defaultpageView.show()
                    } else{
                        defaultpageView.hide()
                    }
                } else{
                    orderAdapter.addAll(orderListResponse.records)
                }

                // Both finish calls are made whichever gesture started the request, so one
                // callback closes either spinner.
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

    override fun getLayoutId() = R.layout.activity_order

    override fun onDestroy() {
        // Dropping the adapter recycles every row, and a recycled row cancels its countdown.
        mRecyclerView.adapter = null
        super.onDestroy()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        mCurrentPage = 1
        orderlist()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number goes up before the request, so the callback sees the page being fetched.
        // The error path undoes this step.
        mCurrentPage ++
        orderlist()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(events: Events){
        // Other event codes are ignored. The list starts reloading from page 1 before the address
        // screen opens on top.
        if (events.code == 1027){
            onRefresh(mRefreshLayout)
            UserManager.currentOrderId?.let {
                //  直接跳转到填写地址界面
                AddressActivity.startActivity(this, it)
            }
        }
    }
}
