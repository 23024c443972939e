/*
 * Shows a paged course list for one subject in a pull-to-refresh RecyclerView, filtered by one of
 * two tabs. Refresh, each tab click and every onResume set mCurrentPage to 1 and reload, while
 * load-more raises the page before asking. All of these go through userunlockcourselist, which
 * sends the page, the subject id and a 0/1 status taken from mCurrentTab. It then replaces the
 * adapter's rows on page 1 or appends them on later pages. The callback reads mCurrentPage and
 * mCurrentTab when the response arrives, not when the request was sent.
 */
package com.dorvalix.postgraduatestudent.activity.subjectinfo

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
import com.dorvalix.postgraduatestudent.adapter.UnlockcourseAdapter
import com.dorvalix.postgraduatestudent.modules.CourseList
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.CommonUtils
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.view.SpaceItemDecoration
import com.dorvalix.postgraduatestudent.view.tabbar.MultBarClickListener
import com.dorvalix.postgraduatestudent.view.tabbar.MultChooseTab
import kotlinx.android.synthetic.main.activity_unlockcourse.*

/**
 * 课后训练
 */
class UnlockcourseActivity : BaseTitleActivity(), OnRefreshListener, OnLoadMoreListener,MultBarClickListener {

    // Filled once from the "id" extra and sent unchanged with every request.
    private var mSubjectId = ""
    // Starts on BAR_ONE; the request and the adapter map BAR_ONE to status 0 and any other tab
    // value to 1.
    private var mCurrentTab = MultChooseTab.BAR_ONE
    // 1-based page number; the value 1 makes a success replace the list, and anything higher makes
    // it append.
    private var mCurrentPage = 1
    private val unlockcourseAdapter = UnlockcourseAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is absent, toString on the null result stores the text "null".
        mSubjectId = intent.getStringExtra("id").toString()
        setBaseTitle("课后训练")
        mRefreshLayout.setOnRefreshListener(this)
        mRefreshLayout.setOnLoadMoreListener(this)

        mRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Ten dp of spacing, converted to pixels for SpaceItemDecoration.
        mRecyclerView.addItemDecoration(SpaceItemDecoration(CommonUtils.dp2px(10f).toInt()))
        mRecyclerView.adapter = unlockcourseAdapter

        twoTabBar.initData("未完成", "已完成")
        twoTabBar.setTwoBarClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // This also runs straight after onCreate, so it makes the first load; coming back to the
        // screen reloads page 1 and drops any appended pages.
        onRefresh(mRefreshLayout)
    }

    private fun userunlockcourselist() {
        showLoadingDialog()
        YAApplication.getInstances().request.userunlockcourselist(mCurrentPage, mSubjectId, if (mCurrentTab == MultChooseTab.BAR_ONE) 0 else 1).enqueue(object : CustomCallback("userunlockcourselist") {
            override fun onResponseSucceed(data: Any) {
                val response = GsonUtils.fromAny(data, CourseList::class.java)
                if (mCurrentPage == 1) {
                    // The adapter gets the same 0/1 status as the request, so rows are rendered
                    // for the tab that is current when the response arrives.
                    unlockcourseAdapter.refreshData(response.records, if (mCurrentTab == MultChooseTab.BAR_ONE) 0 else 1)

                    // The empty view is only updated on page 1; an empty later page leaves it as
                    // it was.
                    if (response.records.isNullOrEmpty()) {
                        defaultpageView.show()
                    } else {
                        defaultpageView.hide()
                    }
                } else {
                    unlockcourseAdapter.addAll(response.records)
                }

                // Both indicators are closed whichever gesture started the request.
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                hideLoadingDialog()
            }

            override fun onErrorMsg(msg: String, code: Int) {
                super.onErrorMsg(msg, code)
                // A failed load-more gives its page back, so the next one asks for it again.
                if (mCurrentPage > 1) mCurrentPage--
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                hideLoadingDialog()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_unlockcourse
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        mCurrentPage = 1
        userunlockcourselist()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page goes up before the request, e.g. from 1 to 2; a failed request moves it back to
        // 1.
        mCurrentPage += 1
        userunlockcourselist()
    }

    override fun onMultBarClick(chooseTab: Int) {
        // Switching tab always starts over at page 1 with the new status.
        mCurrentTab = chooseTab
        onRefresh(mRefreshLayout)
    }

    companion object {
        fun startActivity(context: Context, subjectId: String) {
            val intent = Intent(context, UnlockcourseActivity::class.java)
            intent.putExtra("id", subjectId)
            context.startActivity(intent)
        }
    }
}
