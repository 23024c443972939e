/*
 * Lists the signed-in user's subjects page by page under a header of today's courses, with
 * pull-to-refresh and load-more, and feeds both into one MyStudyAdapter. onRefresh resets the page
 * to 1 and starts two independent requests, one for the first subject page and one for today's
 * courses. onLoadMore only advances mCurrentPage and fetches the next subject page. Every callback
 * ends both the refresh and the load-more animation, because none of them knows which gesture
 * started it. Signed-out users see a login panel instead, and a login event on EventBus triggers a
 * refresh and hides that panel.
 */
package com.dorvalix.postgraduatestudent.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.account.WXLoginActivity
import com.dorvalix.postgraduatestudent.activity.download.DownloadActivity
import com.dorvalix.postgraduatestudent.adapter.MyStudyAdapter
import com.dorvalix.postgraduatestudent.modules.Course
import com.dorvalix.postgraduatestudent.modules.SubjectBean
import com.dorvalix.postgraduatestudent.modules.SubjectList
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.CommonUtils
import com.dorvalix.postgraduatestudent.utils.EventUtil
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.view.DefaultpageView
import com.dorvalix.postgraduatestudent.view.SpaceItemDecoration

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyStudyFragment : BaseFragment(), OnLoadMoreListener, OnRefreshListener {
    /**
     * Number of the latest requested subject page; 1 means the response replaces the list, and
     * anything above 1 means it is appended.
     */
    private var mCurrentPage: Int = 1
    /**
     * The adapter belongs to the fragment rather than to the view, so a recreated view is attached
     * to the same adapter and its data.
     */
    private val myStudyAdapter: MyStudyAdapter = MyStudyAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_my_study, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
            .setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
            .setOnLoadMoreListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
            .setPrimaryColorsId(R.color.color_main_red, R.color.white)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
            .addItemDecoration(SpaceItemDecoration(CommonUtils.dp2px(10f).toInt()))
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = myStudyAdapter
        // Signed-out users trigger no request here; loading waits for a login event.
        if (UserManager.isLogin()) {
            // The layout is passed only to satisfy the signature, because onRefresh never reads
            // its argument.
            onRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout))
        } else {
            requireView().findViewById<LinearLayout>(R.id.llRootNoLogin).visibility = View.VISIBLE
        }
        requireView().findViewById<ImageView>(R.id.ivDownload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                context?.let { DownloadActivity.startActivity(it) }
            }
        })
        requireView().findViewById<TextView>(R.id.login_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                context?.let { WXLoginActivity.startActivity(it) }
            }
        })
    }

    private fun usersubjectlist() {
        YAApplication.instances.request.usersubjectlist(mCurrentPage).enqueue(object : CustomCallback("usersubjectlist") {
            override fun onResponseSucceed(data: Any) {
                val subList: SubjectList = GsonUtils.fromAny(data, SubjectList::class.java)
                if (mCurrentPage == 1) {
                    myStudyAdapter.refreshData(
                        subList.records
                    )
                    // The adapter is updated before this check, since it outlives the view.
                    if (view == null) return
                    val records: Collection<SubjectBean>? = subList.records
                    // A null or empty first page shows the default page, while a non-empty one
                    // hides it. Later pages never change it, even when they are empty.
                    if (records.isNullOrEmpty()) {
                        requireView().findViewById<DefaultpageView>(R.id.defaultpageView).show()
                    } else {
                        requireView().findViewById<DefaultpageView>(R.id.defaultpageView).hide()
                    }
                } else {
                    myStudyAdapter.addAll(subList.records)
                }
                if (view == null) return
                // The callback doesn't know whether refresh or load-more started it, so it ends
                // both.
                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
            }

            // Runs the base error handling first. A page-1 failure leaves mCurrentPage at 1,
            // because the decrement applies only above 1.
            override fun onErrorMsg(msg: String, code: Int) {
                super.onErrorMsg(msg, code)
                // A failed load-more gives its page back, so the next one asks for it again.
                if (mCurrentPage > 1) mCurrentPage--
                if (view == null) return
                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
            }
        })
    }

    private fun usertodayallcourselist() {
        YAApplication.instances.request.usertodayallcourselist().enqueue(object : CustomCallback("usertodayallcourselist") {
            override fun onResponseSucceed(data: Any) {
                // Today's courses don't depend on the page, so they are fetched only on refresh
                // and go to the adapter's header.
                val todayList =
                    GsonUtils.fromAnytoList(
                        data, Array<Course>::class.java
                    )
                myStudyAdapter.setHeadData(todayList)
                if (view == null) return
                // This request and usersubjectlist run in parallel, so whichever answers first
                // ends the refresh animation.
                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
            }

            override fun onErrorMsg(msg: String, code: Int) {
                super.onErrorMsg(msg, code)
                if (view == null) return
                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
            }
        })
    }

    /**
     * Advances the page before the request; with pages 1 and 2 shown, this asks for page 3, and a
     * failure sets it back to 2.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mCurrentPage += 1
        usersubjectlist()
    }

    /**
     * Resetting to 1 before the request makes the subject response replace the list instead of
     * appending to it.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mCurrentPage = 1
        usersubjectlist()
        usertodayallcourselist()
    }

    // Event codes that reload the study lists
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(events: Events) {
        // Only these two codes reload the lists; every other event is ignored.
        if (events.code == EventUtil.EVETN_LOGIN || events.code == EventUtil.EVETN_WX_LOGIN_SUCCESS) {
            onRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout))
            requireView().findViewById<LinearLayout>(R.id.llRootNoLogin).visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        // Balances the register in onViewCreated, so a recreated view registers again without a
        // duplicate subscription.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

}
