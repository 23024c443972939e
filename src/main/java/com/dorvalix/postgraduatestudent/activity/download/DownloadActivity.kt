/*
 * Shows downloaded content either as a list of subjects or, when opened with a subject id, as the
 * courses of that subject, all loaded from DownloadUtils into one DownloadCourseAdapter. onResume
 * and the pull-to-refresh gesture both go through onRefresh, which reloads the whole list, fills
 * per-subject counts or the title, and switches the empty-page view. The manage button switches
 * the bottom bar and the adapter's selectable state, and the select-all box is forwarded to the
 * adapter. Delete asks for confirmation, removes the chosen ids as subjects or courses according
 * to mFlag, and reloads one second later.
 */
package com.dorvalix.postgraduatestudent.activity.download

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.alert.CommonRemindAlert
import com.dorvalix.postgraduatestudent.utils.CommonUtils
import com.dorvalix.postgraduatestudent.view.SpaceItemDecoration
import kotlinx.android.synthetic.main.activity_download.*

class DownloadActivity : BaseTitleActivity(), OnRefreshListener, View.OnClickListener {

    // Taken from the "id" extra. Null or empty means subject mode. onRefresh tests this field
    // directly rather than mFlag; both are fixed in onCreate, so the two stay in agreement.
    private var mSubjectId: String? = null
    // FLAG_SUBJECT lists all subjects, FLAG_COURSE lists the courses of mSubjectId
    private var mFlag = FLAG_SUBJECT
    // Built in onCreate, which runs before onResume makes the first onRefresh call that uses it.
    private lateinit var downloadCourseAdapter: DownloadCourseAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_download
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBaseTitle("我的下载")

        mSubjectId = intent.getStringExtra("id")
        if (!mSubjectId.isNullOrEmpty()) {
            mFlag = FLAG_COURSE
        }

        // The adapter gets the mode once at creation. Nothing later changes mFlag.
        downloadCourseAdapter = DownloadCourseAdapter(mFlag)
        btnManage.setOnClickListener(this)
        btnDel.setOnClickListener(this)
        mRefreshLayout.setOnRefreshListener(this)
        // Only pull-to-refresh is offered, because onRefresh always loads the full list at once.
        mRefreshLayout.setEnableLoadMore(false)
        mRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRecyclerView.addItemDecoration(SpaceItemDecoration(CommonUtils.dp2px(10f).toInt()))
        mRecyclerView.adapter = downloadCourseAdapter
        // Checking selects every row and unchecking clears them all. Setting isChecked to false in
        // onClick therefore also clears the adapter's selection when the box was checked.
        cbAll.setOnCheckedChangeListener { buttonView,
                                           isChecked ->
            if (isChecked) {
                downloadCourseAdapter.checkedAll()
            } else {
                downloadCourseAdapter.cancelCheckedAll()
            }
        }
    }

    companion object {

        /**
         * These two values only have to differ, since they are compared against mFlag.
         */
        const val FLAG_SUBJECT = 2006

        const val FLAG_COURSE = 2007

        /**
         * Leaving out subjectId opens the subject list. Passing one opens that subject's courses.
         */
        fun startActivity(context: Context, subjectId: String? = null) {
            val intent = Intent(context, DownloadActivity::class.java)
            intent.putExtra("id", subjectId)
            context.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the screen comes back to the front. This is also the first load after
        // onCreate.
        onRefresh(mRefreshLayout)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        var data = if (mSubjectId.isNullOrEmpty()) {
            DownloadUtils.getAllSubject()
        } else {
            DownloadUtils.getCourseBySubject(mSubjectId!!)
        }
        // In subject mode, each row's childrencount is overwritten with a fresh count from
        // DownloadUtils. For example, three subjects mean three count lookups.
        if (mSubjectId.isNullOrEmpty() && data.isNotEmpty()) {
            for (datum in data) {
                datum.childrencount = DownloadUtils.getSubjectChildCount(datum.subjectid)
            }
        } else if (!mSubjectId.isNullOrEmpty() && data.isNotEmpty()) {
            // In course mode, the title becomes the subject name carried by the first course. With
            // an empty list, the title set in onCreate stays.
            setBaseTitle(data[0].subjectname)
        }
        downloadCourseAdapter.refreshData(data)
        if (data.isEmpty()) {
            defaultpageView.show()
        } else {
            defaultpageView.hide()
        }
        // Called on every path into onRefresh, including the onResume call and the delayed reload,
        // not only after the gesture.
        mRefreshLayout.finishRefresh()
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btnManage -> {
                // A visible bar means manage mode is on. Leaving it hides the bar, unchecks
                // select-all and makes rows unselectable. Entering it shows the bar and makes rows
                // selectable.
                if (llBottom.visibility == View.VISIBLE) {
                    llBottom.visibility = View.GONE
                    cbAll.isChecked = false
                    downloadCourseAdapter.setcheckStatus(DownloadCourseAdapter.TYPE_NOTSELECTABLE);
                } else {
                    llBottom.visibility = View.VISIBLE
                    downloadCourseAdapter.setcheckStatus(DownloadCourseAdapter.TYPE_SELECTABLE);
                }
            }
            R.id.btnDel -> {
                val commonRemindAlert =
                    CommonRemindAlert(
                        this, "确认删除？",
                        object : CommonRemindAlert.ICommonRemindLinstener {
                            override fun confirm() {
                                // mFlag decides whether the chosen ids are removed as subjects or
                                // as courses.
                                if (mFlag == FLAG_SUBJECT) {
                                    DownloadUtils
                                        .deleteSubject(downloadCourseAdapter.getChoosedId())
                                } else {
                                    DownloadUtils.deleteCourse(downloadCourseAdapter.getChoosedId())
                                }
                                // The list is reloaded 1000 ms later on the main looper. The
                                // bottom bar and selectable state are left as they were.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    onRefresh(mRefreshLayout)
                                }, 1000L)
                            }

                            // Cancelling leaves the selection and the list unchanged.
                            override fun cancel() {
                            }

                        }
                    )
                commonRemindAlert.show();
            }
        }
    }
}
