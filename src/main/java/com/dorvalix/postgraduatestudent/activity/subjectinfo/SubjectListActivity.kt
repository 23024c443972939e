/*
 * Shows a paged list of subjects for the title, id and type passed in the intent by staartActvity.
 * onCreate stores the extras, attaches the adapter and loads page 1; pull-to-refresh resets
 * mCurrentPage to 1 and load-more increments it, both going through getDataList. getDataList picks
 * one of two requests that share the same response handling: page 1 replaces the rows and toggles
 * the empty view, later pages append, and a failure rolls back the page. finishRefreshUI ends
 * whichever refresh or load-more gesture is pending.
 */
package com.dorvalix.postgraduatestudent.activity.subjectinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.adapter.SubjectAdapter
import com.dorvalix.postgraduatestudent.modules.SubjectList
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import kotlinx.android.synthetic.main.activity_subject_list.*

class SubjectListActivity : BaseTitleActivity() {
    companion object {
        fun staartActvity(context: Context, title: String?, id: String?, type: String?) {
            context.startActivity(
                Intent(
                    context,
                    SubjectListActivity::class.java
                ).apply {
                    // The extra keys "title", "id" and "type" must match the getStringExtra reads
                    // in onCreate.
                    putExtra("title", title)
                    putExtra("id", id)
                    putExtra("type", type)


                }
            )

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_subject_list
    }

    override fun onDestroy() {
        // Dropping the adapter recycles every row, and a recycled row cancels its countdown.
        mRecyclerView.adapter = null
        super.onDestroy()
    }

    private val subjectAdapter = SubjectAdapter()
    private var mCurrentPage = 1
    // Both start as empty strings, but onCreate overwrites them with the intent extras, which are
    // null when absent.
    private var mTopcateid: String? = ""
    private var mType: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBaseTitle(intent.getStringExtra("title"))
        mTopcateid = intent.getStringExtra("id")
        mType = intent.getStringExtra("type")
        mRecyclerView.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRecyclerView.adapter = subjectAdapter

        mRefreshLayout.setOnRefreshListener {
            mCurrentPage = 1
            getDataList()
        }
        mRefreshLayout.setOnLoadMoreListener {
            mCurrentPage++
            getDataList()
        }
        // The first load runs with mCurrentPage still 1, so its result replaces the empty list.
        getDataList()
    }

    // type "0" lists by top category id, any other type lists by type
    private fun getDataList() {
        if (mType == "0") {
            getSubjectlistbytopcateid()
        } else {
            getSubjectlistbytype()
        }
    }

    // Called after every success and failure, so neither the refresh header nor the load-more
    // footer stays spinning.
    private fun finishRefreshUI() {
        mRefreshLayout.finishRefresh()
        mRefreshLayout.finishLoadMore()
    }

    private fun getSubjectlistbytype() {
        // The type itself is sent as the query value; the !! requires a "type" extra, since a
        // missing one throws here.
        YAApplication.instances.request.getSubjectlistbytype(mCurrentPage, mType!!)
            .enqueue(object : CustomCallback("getSubjectlistbytype") {
                override fun onResponseSucceed(data: Any) {
                    val subjectList: SubjectList = GsonUtils.fromAny(data, SubjectList::class.java)
                    // Page 1 replaces the rows and decides the empty placeholder from this
                    // response alone; later pages only append.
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
                    finishRefreshUI()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    // A failed load-more gives its page back, so the next one asks for it again.
                    if (mCurrentPage > 1) mCurrentPage--
                    finishRefreshUI()
                }
            })
    }

    private fun getSubjectlistbytopcateid() {
        // Reached only for type "0"; the !! requires the "id" extra to be present.
        YAApplication.instances.request.getSubjectlistbytopcateid(mCurrentPage, mTopcateid!!)
            .enqueue(object : CustomCallback("getSubjectlistbytopcateid") {

                override fun onResponseSucceed(data: Any) {
                    val subjectList: SubjectList = GsonUtils.fromAny(data, SubjectList::class.java)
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
                    finishRefreshUI()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    // Same rollback as the type request: a failed page 3 puts mCurrentPage back to
                    // 2, while page 1 stays 1.
                    if (mCurrentPage > 1) mCurrentPage--
                    finishRefreshUI()
                }
            })
    }
}
