/*
 * Builds a subject's study screen: on creation it requests subject stages, completion counts,
 * service info, the chapter catalog and today's courses, and each callback fills its own views. A
 * three-tab bar switches which views are visible and stores the chosen tab in mCurrentTab, which
 * onLoadMore reads to decide whether the today list or the catalog gets its next page. Each paged
 * list keeps its own page counter: page 1 replaces the list, later pages append, and a failed
 * later page steps its counter back. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.dorvalix.postgraduatestudent.activity.subjectinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.activity.download.DownloadActivity
import com.dorvalix.postgraduatestudent.adapter.SubjectChapterAdapter
import com.dorvalix.postgraduatestudent.alert.OpenwxAlert
import com.dorvalix.postgraduatestudent.alert.ThePublicAlert
import com.dorvalix.postgraduatestudent.alert.WechatQRCodeAlert
import com.dorvalix.postgraduatestudent.modules.ChapterBean
import com.dorvalix.postgraduatestudent.modules.ChapterResponse
import com.dorvalix.postgraduatestudent.modules.Course
import com.dorvalix.postgraduatestudent.modules.CourseList
import com.dorvalix.postgraduatestudent.modules.Stagepage
import com.dorvalix.postgraduatestudent.modules.SubjectBean
import com.dorvalix.postgraduatestudent.modules.SubjectServiceInfo
import com.dorvalix.postgraduatestudent.modules.WorkcompleteInfo
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.CommonUtils
import com.dorvalix.postgraduatestudent.utils.DateUtils
import com.dorvalix.postgraduatestudent.utils.EventUtil
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.view.HorizonalTagList
import com.dorvalix.postgraduatestudent.view.SpaceItemDecoration
import com.dorvalix.postgraduatestudent.view.tabbar.MultBarClickListener
import com.dorvalix.postgraduatestudent.view.tabbar.MultChooseTab

import kotlinx.android.synthetic.main.activity_subject_study.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is itself the listener for the title's more button, the tab bar, view clicks and
 * load-more, so each interface method below is reached through the registrations made in onCreate.
 */
class SubjectStudyActivity : BaseTitleActivity(), BaseTitleActivity.IClickMore,
    MultBarClickListener, View.OnClickListener, OnLoadMoreListener {
    companion object {
        /**
         * The "id" and "name" extra keys must match the ones read in onCreate, or the screen loads
         * with the text "null" as its subject id and title.
         */
        fun startActivity(context: Context, subjectId: String, subjectName: String) {
            val intent = Intent(context, SubjectStudyActivity::class.java).apply {
                putExtra("id", subjectId)
                putExtra("name", subjectName)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Stays null until subjectserviceinfo succeeds, and is handed to WechatQRCodeAlert as it is,
     * so a group click before that response passes null.
     */
    private var mSubjectServiceInfo: SubjectServiceInfo? = null
    /**
     * Stage filter sent with every catalog request; it changes only through the stage tag
     * callback.
     */
    private var mStageid = ""
    private var mSubjectId = ""
    private var mSubjectName = ""
    /**
     * Page counters are 1-based and independent, so paging one tab never moves the other list's
     * position.
     */
    private var mTodayPage = 1
    private var mCoursePage = 1
    /**
     * A var because a page-1 response replaces this reference with the response's records instead
     * of copying into it; the adapter is handed the list again after every change.
     */
    private var mTodayCourseList = mutableListOf<Course>()
    private var mChapterList = mutableListOf<ChapterBean>()
    private val myTodayCourseAdapter = MyTodayCourseAdapter()
    private val subjectChapterAdapter = SubjectChapterAdapter()
    override fun getLayoutId(): Int {
        return R.layout.activity_subject_study
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setMoreImageResources(R.mipmap.ic_download, this)
        // The string template turns a missing extra into the text "null" instead of a null value.
        mSubjectName = "${intent.getStringExtra("name")}"
        setBaseTitle("${mSubjectName}")
        mSubjectId = "${intent.getStringExtra("id")}"
        // Pull-to-refresh is off, so the lists only grow through load-more until a stage change
        // restarts the catalog at page 1.
        mRefreshLayout.setEnableRefresh(false)
        mRefreshLayout.setOnLoadMoreListener(this)
        llGroup.setOnClickListener(this)
        llDownload.setOnClickListener(this)
        llThePublic.setOnClickListener(this)
        viewWork.setOnClickListener(this)
        threeTabBar.initData("每日课程", "课程表", "资料和服务")
        threeTabBar.setThreeBarClickListener(this)

        mRecyclerViewTodayList.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerViewTodayList.addItemDecoration(
            SpaceItemDecoration(
                CommonUtils.dp2px(10F).toInt()
            )
        )
        mRecyclerViewTodayList.adapter = myTodayCourseAdapter

        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.addItemDecoration(SpaceItemDecoration(CommonUtils.dp2px(10F).toInt()))
        mRecyclerView.adapter = subjectChapterAdapter
        // These five requests are enqueued together with no ordering between them; each callback
        // touches only its own views, and only the catalog request shows a loading dialog.
        getSubjectinfo()
        usersubjectcourseworkcompleteinfo()
        subjectserviceinfo()
        usercataloglistbysubjectid()
        usertodayallcourselistbysubjectid()
        horizonalTaglist.setCallback(object : HorizonalTagList.IHorizonalTagListCallback {
            override fun tagCallback(stagepage: Stagepage) {
                // Resetting to page 1 before the request makes the success branch replace
                // mChapterList rather than append; e.g. after pages 1–3 are loaded, picking a
                // stage shows that stage's page 1 alone.
                mCoursePage = 1
                mStageid = stagepage.id
                usercataloglistbysubjectid()
            }

        })
    }

    /**
     * 获取科目信息
     */
    private fun getSubjectinfo() {
        YAApplication.instances.request.getSubjectinfo(mSubjectId).enqueue(object :
            CustomCallback("getSubjectinfo") {
            override fun onResponseSucceed(model: Any) {
                val bean = GsonUtils.fromAny(model, SubjectBean::class.java)
                // An extra first tag is always prepended, but setData runs only when stagepagelist
                // is non-null, so a null list leaves the tag list without data.
                val stages = mutableListOf<Stagepage>(Stagepage("", "全部"))
                bean.stagepagelist?.let {
                    stages.addAll(it)
                    horizonalTaglist.setData(stages)
                }
            }
        })
    }

    /**
     * 今日课程
     */
    private fun usertodayallcourselistbysubjectid() {
        YAApplication.instances.request.usertodayallcourselistbysubjectid(mTodayPage, mSubjectId)
            .enqueue(object : CustomCallback("usertodayallcourselistbysubjectid") {
                override fun onResponseSucceed(model: Any) {
                    val bean = GsonUtils.fromAny(model, CourseList::class.java)
                    // Page 1 replaces the list and later pages append, e.g. 10 records on page 1
                    // and 10 on page 2 give 20 rows.
                    if (mTodayPage == 1) {
                        mTodayCourseList = bean.records
                    } else {
                        mTodayCourseList.addAll(bean.records)
                    }
                    myTodayCourseAdapter.refreshData(mTodayCourseList)
                    // The empty check runs on the merged list, so an empty later page does not
                    // bring the default view back while earlier rows remain.
                    if (mTodayCourseList.isEmpty()) {
                        defaultpageView.show()
                    } else {
                        defaultpageView.hide()
                    }
                    // Called on both the success and error paths so the load-more footer always
                    // stops spinning.
                    mRefreshLayout.finishLoadMore()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    // A failed load-more gives its page back, so the next one asks for it again.
                    if (mTodayPage > 1) mTodayPage--
                    mRefreshLayout.finishLoadMore()
                }
            })
    }

    /**
     *
     * 获取课程目录
     */
    private fun usercataloglistbysubjectid() {
        // Shown for every catalog request, including tag changes and load-more, and hidden in both
        // callbacks.
        showLoadingDialog()
        YAApplication.instances.request.usercataloglistbysubjectid(mCoursePage, mSubjectId, mStageid)
            .enqueue(object : CustomCallback("usercataloglistbysubjectid") {
                override fun onResponseSucceed(model: Any) {
                    val bean = GsonUtils.fromAny(model, ChapterResponse::class.java)
                    if (mCoursePage == 1) {
                        mChapterList = bean.records
                        // Only the first page opens chapters: one record opens index 0, two or
                        // more open indices 0 and 1, and records appended by later pages keep the
                        // state they arrived with.
                        if (mChapterList.isNotEmpty()){
                            mChapterList[0].isOpenUp = true
                            if (mChapterList.size > 1){
                                mChapterList[1].isOpenUp = true
                            }
                        }

                    } else {
                        mChapterList.addAll(bean.records)
                    }
                    subjectChapterAdapter.refreshData(mChapterList)
                    mRefreshLayout.finishLoadMore()
                    hideLoadingDialog()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    // Example: load-more raised the page from 2 to 3, the request failed, the
                    // counter returns to 2 and the next load-more asks for 3 again; page 1 is
                    // never lowered.
                    if (mCoursePage > 1) mCoursePage--
                    mRefreshLayout.finishLoadMore()
                    hideLoadingDialog()
                }
            })
    }

    /**
     * 获取服务信息
     */
    private fun subjectserviceinfo() {
        YAApplication.instances.request.subjectserviceinfo(mSubjectId).enqueue(object :
            CustomCallback("subjectserviceinfo") {
            override fun onResponseSucceed(model: Any) {
                mSubjectServiceInfo = GsonUtils.fromAny(model, SubjectServiceInfo::class.java)
                mSubjectServiceInfo?.let {
                    // The expiry date is formatted as yyyy.MM.dd and the remaining days come from
                    // DateUtils.getDays on the same timestamp.
                    val text =
                        "本课程将于${DateUtils.getFormatDateTime(it.subjectexpiredatetime, "yyyy.MM.dd")}到期 距离到期还有${
                            DateUtils.getDays(it.subjectexpiredatetime)
                        }天"
                    // The span end is text.length - 1, so it stops before the final character,
                    // while its start is a fixed index into this string; SPAN_EXCLUSIVE_INCLUSIVE
                    // lets text inserted at the span's end take the same colour.
                    val ssb = SpannableStringBuilder(text)
                    // 剩余天数标红
                    ssb.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                this@SubjectStudyActivity,
                                R.color.color_main_red
                            )
                        ),
                        24, text.length - 1,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    tvCountdown.text = ssb
                }
            }
        })
    }

    /**
     * 获取个人课程完成度信息
     */
    private fun usersubjectcourseworkcompleteinfo() {
        YAApplication.instances.request.usersubjectcourseworkcompleteinfo(mSubjectId)
            .enqueue(object : CustomCallback("usersubjectcourseworkcompleteinfo") {
                override fun onResponseSucceed(model: Any) {
                    val bean = GsonUtils.fromAny(model, WorkcompleteInfo::class.java)
                    // unlocksubjectcourserelcount fills two views, one bare and one with a "/ "
                    // prefix, so both counters read from the same response field.
                    tvSubjectcount.text = "/ ${bean.subjectcount}"
                    tvUnlocksubjectcourserelcount.text = "${bean.unlocksubjectcourserelcount}"
                    tvUnlocksubjectcourserelcountM.text = "/ ${bean.unlocksubjectcourserelcount}"
                    tvWorkcompletecount.text = "${bean.workcompletecount}"
                }
            })
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.llDownload -> {
                // This row opens HandoutActivity, while the title's more button goes to
                // DownloadActivity through clickMore.
                HandoutActivity.startActivity(this, mSubjectId, mSubjectName)
            }
            R.id.llGroup -> {
                // Receives whatever mSubjectServiceInfo holds at click time, which can still be
                // null.
                WechatQRCodeAlert(this, mSubjectServiceInfo).show()
            }
            R.id.llThePublic -> {
                ThePublicAlert(this).show()
            }
            R.id.viewWork -> {
                UnlockcourseActivity.startActivity(this, mSubjectId)
            }
        }
    }

    /**
     * Reached through the more icon registered with setMoreImageResources in onCreate.
     */
    override fun clickMore() {
        DownloadActivity.startActivity(this, mSubjectId)
    }

    /**
     * Starts at BAR_ONE so load-more before any tab click pages the today list, matching the first
     * tab.
     */
    private var mCurrentTab = MultChooseTab.BAR_ONE

    override fun onMultBarClick(chooseTab: Int) {
        // Stored before the views are toggled so a later load-more pages the list that belongs to
        // the visible tab.
        mCurrentTab = chooseTab
        when (chooseTab) {
            MultChooseTab.BAR_ONE -> {
                mRecyclerViewTodayList.visibility = View.VISIBLE
                // The default view is shown on the first tab only when the today list is empty;
                // the other two tabs always hide it.
                if (mTodayCourseList.isEmpty()) defaultpageView.show()
                llCourse.visibility = View.GONE
                llService.visibility = View.GONE
            }
            MultChooseTab.BAR_TWO -> {
                mRecyclerViewTodayList.visibility = View.GONE
                defaultpageView.hide()
                llCourse.visibility = View.VISIBLE
                llService.visibility = View.GONE
            }
            MultChooseTab.BAR_THREE -> {
                mRecyclerViewTodayList.visibility = View.GONE
                defaultpageView.hide()
                llCourse.visibility = View.GONE
                llService.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 加载更多的监听回调
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The counter is raised before the request so the request reads the new page number; e.g.
        // on the second tab, page 1 becomes 2 and the catalog appends page 2.
        when (mCurrentTab) {
            MultChooseTab.BAR_ONE -> {
                mTodayPage += 1
                usertodayallcourselistbysubjectid()
            }
            MultChooseTab.BAR_TWO -> {
                mCoursePage += 1
                usercataloglistbysubjectid()
            }
            else -> {
                // The third tab has no paged list, so the footer is just stopped.
                mRefreshLayout.finishLoadMore()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(events: Events) {
        // Only EVETN_WX_SERVICE_NOTIFICATION reacts. The MAIN thread mode lets the alert be shown
        // directly.
        if (events.code == EventUtil.EVETN_WX_SERVICE_NOTIFICATION) {
            OpenwxAlert(this).show()
        }
    }

    override fun onDestroy() {
        // Unregistering pairs with the register call in onCreate; without it the bus keeps a
        // reference to the destroyed activity and could still try to show the alert on it.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
