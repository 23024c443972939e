/*
 * Lists the user's addresses in pages, with pull-to-refresh and load-more, and lets the user add,
 * edit or delete them. When it is opened with a non-empty order id, it also lets the user pick one
 * address for that order. Every list load goes through addresslist, which reads the shared
 * mCurrentPage: onRefresh sets it to 1, and onLoadMore raises it before the request. A page-1
 * response replaces the adapter's list, and later pages are appended to it. onResume and each
 * successful delete reload from page 1, so changes made in the add or edit screen show when the
 * user comes back, and picking an address sends it with the order id and closes the screen.
 */
package com.dorvalix.postgraduatestudent.activity.address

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
import com.dorvalix.postgraduatestudent.alert.CommonRemindAlert
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.CommonUtils
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.view.SpaceItemDecoration
import kotlinx.android.synthetic.main.activity_address.*

/**
 * 地址列表
 */
class AddressActivity : BaseTitleActivity(), OnRefreshListener, OnLoadMoreListener {
    private var mCurrentPage = 1
    // The adapter is created on first use, which is setAdapter in onCreate after mOrderId has been
    // read, so its choose flag sees the intent's order id; touching it before that would fix the
    // flag as false.
    private val addressAdapter by lazy {
        AddressAdapter(
            !mOrderId.isNullOrEmpty(),
            object : AddressAdapter.ICallbackAddress {
                override fun editAddress(address: Address) {
                    AddressInfoActivity.startActivity(this@AddressActivity, address)
                }

                override fun delAddress(address: Address) {
                    // Deletion only happens after the user confirms; cancel leaves the list
                    // unchanged.
                    CommonRemindAlert(this@AddressActivity, "确认删除？",
                        object : CommonRemindAlert.ICommonRemindLinstener {
                            override fun confirm() {
                                delAddressRequest(address.id)
                            }

                            override fun cancel() {

                            }

                        }).show()
                }

                override fun chooseAddress(address: Address) {
                    orderReladdress(address.id,address)
                }
            })
    }

    // Order id from the intent extra "id". Null or empty means plain management, and any other
    // value means choose mode.
    private var mOrderId:String?=null
    private var mAddOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mOrderId = intent.getStringExtra("id")
        setBaseTitle("地址管理")
        mRefreshLayout.setOnRefreshListener(this)
        mRefreshLayout.setOnLoadMoreListener(this)
        mRecyclerView.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        mRecyclerView.addItemDecoration(SpaceItemDecoration(CommonUtils.dp2px(10f).toInt()))
        mRecyclerView.setAdapter(addressAdapter)

        btnAddAddress.setOnClickListener {
            AddressInfoActivity.startActivity(this,null)
        }
    }

    // Does nothing when mOrderId is null. On success it clears UserManager.currentOrderId and
    // finishes, returning the user to the caller. No error branch is overridden here, so a failure
    // leaves this screen open with only CustomCallback's own handling.
    fun orderReladdress(addressId: String,address: Address){
        mOrderId?.let {
            YAApplication.getInstances().request.orderReladdress(it,addressId,address).enqueue(object : CustomCallback("orderReladdress") {
                override fun onResponseSucceed(data: Any) {
                    UserManager.currentOrderId = ""
                    toast("提交成功")
                    finish()
                }
            })
        }
    }

    // The loading dialog is hidden on both success and error. On success the list reloads from
    // page 1, so the deleted row drops out.
    fun delAddressRequest(addressId: String) {
        showLoadingDialog()
        YAApplication.getInstances().request.deladdress(addressId).enqueue(object : CustomCallback("deladdress") {
            override fun onResponseSucceed(data: Any) {
                hideLoadingDialog()
                onRefresh(mRefreshLayout)
            }

            override fun onErrorMsg(msg: String, code: Int) {
                super.onErrorMsg(msg, code)
                hideLoadingDialog()
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_address
    }

    // This also runs right after onCreate, so it performs the first load as well as every reload
    // after coming back from another screen.
    override fun onResume() {
        super.onResume()
        onRefresh(mRefreshLayout)
    }

    private fun addresslist() {
        YAApplication.getInstances().request.addresslist(mCurrentPage).enqueue(object : CustomCallback("addresslist") {
            override fun onResponseSucceed(data: Any) {
                val resp = GsonUtils.fromAny(data, AddressResponse::class.java)
                // Page 1 replaces the list and decides whether the empty view shows. Later pages
                // only append, so the empty view keeps whatever page 1 set.
                if (mCurrentPage == 1) {
                    addressAdapter.refreshData(resp.records)
                    if (resp.records.isNullOrEmpty())
                        defaultpageView.show()
                    else
                        defaultpageView.hide()
                } else {
                    addressAdapter.addAll(resp.records)
                }
                // Both indicators are stopped because the same request serves refresh and
                // load-more, and this callback does not know which one started it.
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                // In choose mode with no addresses, the add form opens at once, only the first
                // time: a user who comes back without adding one stays on the list.
                if (resp.total==0&&!mOrderId.isNullOrEmpty()&&!mAddOpened){
                    mAddOpened = true
                    btnAddAddress.performClick()
                }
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
        addresslist()
    }

    // The page is raised before the request. For example, with page 2 shown, load-more asks for
    // page 3, and a failure brings the counter back to 2.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mCurrentPage++
        addresslist()
    }

    companion object {
        /**
         * The default empty string gives plain mode, the same as null; pass an order id to open
         * the screen in choose mode.
         */
        fun startActivity(context: Context, orderId: String? = "") {
            val intent = Intent(context, AddressActivity::class.java)
            intent.putExtra("id",orderId)
            context.startActivity(intent)
        }

    }
}
