/*
 * Searches subjects by keyword with paged results and keeps the submitted queries as a history.
 * Submitting a non-empty query or tapping a history tag resets to page 1 and calls
 * getSubjectlistbykey, which reads the query straight from searchView and swaps the history panel
 * for the refresh list. mCurrentPage is shared by the refresh and load-more listeners and the
 * response callback, which replaces the rows on page 1 and appends them otherwise. The history
 * lives in searchHistorySet, mirrored to the tag layout and to MMKV under one key; emptying the
 * search box brings the history back and clears the results.
 */
package com.dorvalix.postgraduatestudent.activity.subjectinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseActivity
import com.dorvalix.postgraduatestudent.adapter.SubjectAdapter
import com.dorvalix.postgraduatestudent.modules.SubjectList
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.view.EditTextSearchView
import com.dorvalix.postgraduatestudent.view.FlowTagLayout
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_search_subject.*

class SearchSubjectActivity : BaseActivity(), View.OnClickListener, OnRefreshListener,
    OnLoadMoreListener {
    // MMKV_KEY_SEARCH_SUBJECT_HISTORY is the single key this screen reads, writes and deletes its
    // history under.
    companion object {
        const val MMKV_KEY_SEARCH_SUBJECT_HISTORY = "search_subject_history"
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SearchSubjectActivity::class.java))
        }
    }

    // This placeholder is swapped in onCreate for the set read from MMKV, and every later add,
    // clear and save acts on that instance; a set keeps each distinct query once.
    private var searchHistorySet: MutableSet<String> = LinkedHashSet()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_subject)
        // Reads the saved history, defaulting to an empty set on first launch; the cast lets
        // clickSearch add to it directly.
        searchHistorySet = MMKV.defaultMMKV()?.getStringSet(
            MMKV_KEY_SEARCH_SUBJECT_HISTORY,
            mutableSetOf()
        ) as MutableSet<String>

        btnCancel.setOnClickListener(this)
        history_del.setOnClickListener(this)
        searchView.setCallback(object : EditTextSearchView.IEditTextCallback {
            override fun clickSearch(text: String?) {

                val input = text.toString()
                // Blank submits are ignored; a repeated query adds nothing to the set but still
                // rewrites the tags and the stored value and reruns the search.
                if (input.isNotEmpty()) {
                    searchHistorySet.add(input)
                    flow_tag_layout.initData(searchHistorySet.toMutableList())
                    MMKV.defaultMMKV()
                        ?.putStringSet(MMKV_KEY_SEARCH_SUBJECT_HISTORY, searchHistorySet)
                    // onRefresh sets page 1 before fetching, so a new query never appends to the
                    // previous query's pages.
                    onRefresh(mRefreshLayout)
                }

            }

            override fun textChange(text: String?) {
                // Only an emptied box acts here: results are hidden and cleared and the history
                // panel returns, while typed text waits until search is pressed.
                if(text.isNullOrEmpty()){
                    mRefreshLayout.visibility = View.GONE
                    llHistory.visibility = View.VISIBLE
                    subjectAdapter.refreshData(mutableListOf())
                }
            }
        })
        flow_tag_layout.initData(searchHistorySet.toMutableList())
        flow_tag_layout.setOnTagSelectListener(object : FlowTagLayout.OnTagSelectListener {
            override fun onItemSelect(parent: FlowTagLayout?, position: Int, name: String?) {
                // The query must be written into searchView first, because getSubjectlistbykey
                // reads the text from it rather than taking a parameter.
                searchView.setInputText(name)
                onRefresh(mRefreshLayout)
            }
        })
        mRefreshLayout.setOnRefreshListener(this)
        mRefreshLayout.setOnLoadMoreListener(this)
        mRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRecyclerView.adapter = subjectAdapter
    }

    // The callback reads this page when the response arrives to choose between replacing and
    // appending the rows.
    private var mCurrentPage = 1
    private fun getSubjectlistbykey() {

        mRefreshLayout.visibility = View.VISIBLE
        llHistory.visibility = View.GONE
        showLoadingDialog()
        YAApplication.instances.request.getSubjectlistbykey(mCurrentPage, searchView.getInputText()).enqueue(
            object : CustomCallback("getSubjectlistbykey") {
                override fun onResponseSucceed(data: Any) {
                    val subjectList: SubjectList = GsonUtils.fromAny(data, SubjectList::class.java)
                    // Page 1 replaces the rows and shows the empty placeholder when no records
                    // came back; after one load-more mCurrentPage is 2 and the records go to the
                    // end instead.
                    if (mCurrentPage == 1) {
                        subjectAdapter.refreshData(subjectList.records)
                        if (subjectList.records.isNullOrEmpty()) {
                            defaultpageView.show()
                        } else {
                            defaultpageView.hide()
                        }
                    } else {
                        subjectAdapter.addAll(subjectList.records)
                    }
                    // Both finish calls run because either a pull refresh or a load-more may be
                    // pending, depending on which listener started this request.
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
            }
        )
    }

    // Created with the instance, before onCreate runs, so it is ready when the recycler view is
    // attached in onCreate and when textChange clears it.
    private val subjectAdapter = SubjectAdapter()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnCancel -> finish()
            R.id.history_del -> {
                // Clears the in-memory set, the tag view and the stored key together, so a
                // relaunch does not bring the history back.
                searchHistorySet.clear()
                flow_tag_layout.clearDataList()
                MMKV.defaultMMKV()?.removeValueForKey(
                    MMKV_KEY_SEARCH_SUBJECT_HISTORY
                )
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        mCurrentPage = 1
        getSubjectlistbykey()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mCurrentPage++
        getSubjectlistbykey()
    }

    override fun onDestroy() {
        // Dropping the adapter recycles every row, and a recycled row cancels its countdown.
        mRecyclerView.adapter = null
        super.onDestroy()
    }
}
