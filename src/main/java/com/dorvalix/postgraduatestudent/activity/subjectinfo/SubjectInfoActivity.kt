/*
 * Shows one course's detail screen: it reads the course id from the launching intent, fetches the
 * course details plus three paged lists (chapters, purchased users, comments) at once, and swaps a
 * single RecyclerView between four adapters as the tab bar changes. Each list keeps its own page
 * counter. onLoadMore raises the counter for the current tab and refetches; each callback replaces
 * its list on page 1 or appends on later pages, then redraws only if its tab is showing. Buying
 * takes one of three paths: a paid order with a payment alert, a free order that posts an EventBus
 * event, or the joint-enrolment screen. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, so onEventMsg receives that event while the screen lives.
 */
package com.dorvalix.postgraduatestudent.activity.subjectinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseActivity
import com.dorvalix.postgraduatestudent.activity.address.AddressActivity
import com.dorvalix.postgraduatestudent.adapter.SubjectChapterAdapter
import com.dorvalix.postgraduatestudent.adapter.SubjectCommentAdapter
import com.dorvalix.postgraduatestudent.adapter.SubjectIntroduceAdapter
import com.dorvalix.postgraduatestudent.adapter.SubjectUserAdapter
import com.dorvalix.postgraduatestudent.alert.PaymentAlert
import com.dorvalix.postgraduatestudent.alert.WechatQRCodeAlert
import com.dorvalix.postgraduatestudent.modules.ChapterBean
import com.dorvalix.postgraduatestudent.modules.ChapterResponse
import com.dorvalix.postgraduatestudent.modules.CommentBean
import com.dorvalix.postgraduatestudent.modules.CommentResponse
import com.dorvalix.postgraduatestudent.modules.Introduce
import com.dorvalix.postgraduatestudent.modules.OrderRequest
import com.dorvalix.postgraduatestudent.modules.SubjectBean
import com.dorvalix.postgraduatestudent.modules.SubjectOrder
import com.dorvalix.postgraduatestudent.modules.SubjectUser
import com.dorvalix.postgraduatestudent.modules.SubjectUserList
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.PreferencesStorageUtil
import com.dorvalix.postgraduatestudent.view.subjectview.ISubjectChooseListener
import com.dorvalix.postgraduatestudent.view.tabbar.MultBarClickListener
import com.dorvalix.postgraduatestudent.view.tabbar.MultChooseTab
import com.dorvalix.postgraduatestudent.wxapi.WXManager

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_subject_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own click listener for the title, share, advisory, buy and play buttons. It also
 * listens to the tab bar and to the refresh layout's load-more.
 */
class SubjectInfoActivity : BaseActivity(), View.OnClickListener, MultBarClickListener, OnLoadMoreListener {


    /**
     * Null until getSubjectinfo's response reaches setData. Until then a buy tap does nothing, and
     * share and advisory pass null fields along.
     */
    private var mSubjectBean: SubjectBean? = null
    /**
     * Course id from the "id" intent extra. It is replaced when the top view reports another
     * chosen course, and every fetch is skipped while it is null.
     */
    private var mId: String? = ""

    /**
     * One counter per list, each starting at 1. A page-1 response replaces the list and later
     * pages append; onLoadMore raises a counter and the matching error callback lowers it again.
     */
    private var mUserPage = 1
    private var mCommentPage = 1
    private var mChapterPage = 1

    //课程介绍
    private var mIntroduceList:List<Introduce> = ArrayList()

    //已购用户
    private var mUserList: MutableList<SubjectUser> = ArrayList()

    //评论
    private var mCommentList: MutableList<CommentBean> = ArrayList()

    //目录
    private var mChapterList: MutableList<ChapterBean> = ArrayList()

    /**
     * Created once and reused. onMultBarClick only swaps which one is attached, so lists fetched
     * while their tab is hidden are pushed in when that tab is chosen.
     */
    private val subjectIntroduceAdapter = SubjectIntroduceAdapter()
    private val subjectUserAdapter = SubjectUserAdapter()
    private val subjectCommentAdapter = SubjectCommentAdapter()
    private val subjectChapterAdapter = SubjectChapterAdapter()

    /**
     * 1001 while the video is meant to play (pause icon shown), 1002 once paused; play_btn flips
     * between the two.
     */
    private var mCurrentPlayState = 1001
    /**
     * Starts on BAR_ONE, the introduction tab, which is also the adapter set in onCreate.
     */
    private var mCurrentTab = MultChooseTab.BAR_ONE

    /**
     * The four fetches at the end run at once, and their callbacks can arrive in any order. Each
     * redraws only if its own tab is current, and only BAR_ONE is current at this point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_subject_info)
        mId = intent.getStringExtra("id")
        base_title_left1.setOnClickListener(this)
        product_share1.setOnClickListener(this)
        btnAdvisory.setOnClickListener(this)
        btnBuy.setOnClickListener(this)
        play_btn.setOnClickListener(this)

        // Pull-to-refresh is never enabled, so lists reset to page 1 only when another course is
        // chosen.
        mRefreshLayout.setEnableRefresh(false)
        // Load-more stays off until a tab other than BAR_ONE is chosen; the introduction tab has no
        // pages.
        mRefreshLayout.setEnableLoadMore(false)
        mRefreshLayout.setOnLoadMoreListener(this)
        // Placeholder labels; setData sets them again with the comment count once details arrive.
        fourTabBar.initData("课程介绍", "课程目录", "老师介绍", "评价")
        fourTabBar.setFourBarClickListener(this)

        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.adapter = subjectIntroduceAdapter
        getSubjectinfo()
        getSubjectuserlist()
        getSubjectcommentlist()
        getSubjectchapterlist()
    }

    // 课程目录
    private fun getSubjectchapterlist() {
        // let skips the request when mId is null. The callback reads mChapterPage when the
        // response arrives, not when the request was sent.
        mId?.let {
            YAApplication.instances.request.getSubjectchapterlist(mChapterPage, it).enqueue(object :
                CustomCallback("getSubjectchapterlist"){
                override fun onResponseSucceed(data: Any) {
                    // Only page 1 marks chapters expanded, because it replaces the whole list. A
                    // one-chapter page marks just index 0, and appended pages keep the flags they
                    // arrived with.
                    val chapterResponse = GsonUtils.fromAny(data, ChapterResponse::class.java)
                    if (mChapterPage == 1) {
                        mChapterList = chapterResponse.records
                        if (mChapterList.isNotEmpty()){
                            mChapterList[0].isOpenUp = true
                            if (mChapterList.size > 1) {
                                mChapterList[1].isOpenUp = true
                            }
                        }
                    } else {
                        mChapterList.addAll(chapterResponse.records)
                    }
                    // Redraws only on the chapter tab; otherwise onMultBarClick hands mChapterList
                    // to the adapter when that tab is chosen. finishLoadMore runs in either case,
                    // since this call also serves the initial load.
                    if (mCurrentTab == MultChooseTab.BAR_TWO) subjectChapterAdapter.refreshData(mChapterList)
                    mRefreshLayout.finishLoadMore()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    // A failed load-more gives its page back, so the next one asks for it again.
                    if (mChapterPage > 1) mChapterPage--
                    mRefreshLayout.finishLoadMore()
                }
            })
        }
    }

    //评论
    private fun getSubjectcommentlist() {
        mId?.let {
            YAApplication.instances.request.getSubjectcommentlist(mCommentPage, it).enqueue(object :
                CustomCallback("getSubjectcommentlist"){
                override fun onResponseSucceed(data: Any) {
                    val commentBean = GsonUtils.fromAny(data, CommentResponse::class.java)
                    if (mCommentPage == 1) {
                        mCommentList = commentBean.commentlist.records
                    } else {
                        mCommentList.addAll(commentBean.commentlist.records)
                    }
                    if (mCurrentTab == MultChooseTab.BAR_FOUR) {
                        subjectCommentAdapter.refreshData(mCommentList)
                        // The empty-state image is toggled here only on the comment tab.
                        // onMultBarClick hides it on every switch and shows it again for an empty
                        // comment list.
                        iv_default_bg.visibility = if (mCommentList.isEmpty()) View.VISIBLE else View.GONE
                    }
                    mRefreshLayout.finishLoadMore()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    if (mCommentPage > 1) mCommentPage--
                    mRefreshLayout.finishLoadMore()
                }
            })
        }
    }

    //已购用户
    private fun getSubjectuserlist() {
        mId?.let {
            YAApplication.instances.request.getSubjectuserlist(mUserPage, it).enqueue(object : CustomCallback("getSubjectuserlist") {
                override fun onResponseSucceed(data: Any) {
                    val subjectUserList = GsonUtils.fromAny(data, SubjectUserList::class.java)
                    if (mUserPage == 1) {
                        mUserList = subjectUserList.records
                    } else {
                        mUserList.addAll(subjectUserList.records)
                    }
                    if (mCurrentTab == MultChooseTab.BAR_THREE) subjectUserAdapter.refreshData(mUserList)
                    mRefreshLayout.finishLoadMore()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    if (mUserPage > 1) mUserPage--
                    mRefreshLayout.finishLoadMore()
                }
            })
        }
    }

    //获取详情
    private fun getSubjectinfo() {
        mId?.let {
            // Has no error override, so only a successful response reaches setData.
            YAApplication.instances.request.getSubjectinfo(it).enqueue(object : CustomCallback("getSubjectinfo") {
                override fun onResponseSucceed(data: Any) {
                    val subjectBean = GsonUtils.fromAny(data, SubjectBean::class.java)
                    setData(subjectBean)
                }
            })
        }
    }

    /**
     * Fills everything that depends on the course: tab labels, top view, introduction list, price,
     * sales count, buy button and video. It runs again whenever the top view switches course,
     * through getSubjectinfo.
     */
    fun setData(subjectBean: SubjectBean) {
        this.mSubjectBean = subjectBean
        fourTabBar.initData(
            "课程介绍",
            "课程目录",
            "老师介绍",
            "评价(${subjectBean.commenttimes})"
        )

        subjectTopView.setData(subjectBean,object :ISubjectChooseListener{
            // All three page counters go back to 1 before refetching. Each response then replaces
            // its list instead of appending to the old course's data. Finally the tab is forced to
            // BAR_ONE on both the bar and this activity.
            override fun choosesubject(id: String) {
                mId = id
                getSubjectinfo()
                mUserPage = 1
                getSubjectuserlist()
                mCommentPage = 1
                getSubjectcommentlist()
                mChapterPage = 1
                getSubjectchapterlist()
                fourTabBar.setTabClick(MultChooseTab.BAR_ONE)
                onMultBarClick(MultChooseTab.BAR_ONE)
            }

            override fun unnionenrolldiscount(subjectBean: SubjectBean) {
                //联报
                LianbaoActivity.startActivity(this@SubjectInfoActivity, subjectBean)
            }

        })
        //课程介绍
        subjectIntroduceAdapter.refreshData(subjectBean.introducelist, subjectBean.videourl)
        mIntroduceList = subjectBean.introducelist!!

        //设置价格信息
        textView123.visibility = View.VISIBLE
        // With no discount and price 0, the price shows as free and textView123 is hidden. With no
        // discount and a price of 99.0, it shows "99.0". Any non-null discount price is shown
        // instead of price.
        if (subjectBean.discountprice == null && subjectBean.price == 0f) {
            //免费
            tvSellPrice.text = "免费"
            textView123.visibility = View.GONE
        } else if (subjectBean.discountprice == null) {
            //不免费，没有优惠价格
            tvSellPrice.text = subjectBean.price.toString()
        } else {
            tvSellPrice.text = subjectBean.discountprice.toString()
        }

        //设置销量
        tvSellcount.text = "已售${subjectBean.sellcount}人"
        //设置购买按钮状态
        if (subjectBean.purchasestatus!!) {
            // A purchased course disables the button so it cannot be ordered again; onEventMsg
            // applies the same state after a free order.
            btnBuy.isEnabled = false
            btnBuy.text = "已购买"
            btnBuy.setBackgroundResource(R.drawable.bg_rounded_gray_20dp)
        } else {
            btnBuy.isEnabled = true
            btnBuy.text = "立即购买"
            btnBuy.setBackgroundResource(R.drawable.bg_rounded_red_14dp)
        }

        setVideoView()
    }

    private fun setVideoView() {
        // Runs on every setData. A course without a URL hides the player and pauses whatever was
        // playing; one with a URL starts playing at once.
        if (!mSubjectBean?.videourl.isNullOrEmpty()) {
            player_view.setVideoPath(mSubjectBean?.videourl)
            video_layout.visibility = View.VISIBLE
            player_view.start()
        } else {
            video_layout.visibility = View.GONE
            player_view.pause()
        }
    }

    /**
     * Pauses on leaving the screen and records 1002, so the next play_btn tap starts the video
     * instead of pausing it.
     */
    override fun onPause() {
        if (player_view != null) {
            player_view.pause()
            play_btn.setImageResource(R.mipmap.ic_play_arrow_white)
            mCurrentPlayState = 1002
        }
        super.onPause()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.base_title_left1 -> finish()
            R.id.btnBuy -> {
                mSubjectBean?.let {
                    // A course with a non-empty unionenrolldiscount always opens the
                    // joint-enrolment screen instead of ordering directly.
                    if (it.unionenrolldiscount.isNullOrEmpty()) {
                        addOrderSubject()
                    } else {
                        LianbaoActivity.startActivity(this@SubjectInfoActivity, it)
                    }
                }
            }
            R.id.play_btn -> {
                // The icon shows what the next tap will do. From 1001, a tap pauses the video and
                // shows the play arrow; from 1002, it starts the video and shows the pause icon.
                if (mCurrentPlayState == 1001) {
                    play_btn.setImageResource(R.mipmap.ic_play_arrow_white)
                    mCurrentPlayState = 1002
                    player_view.pause()
                } else {
                    play_btn.setImageResource(R.mipmap.ic_pause_white)
                    mCurrentPlayState = 1001
                    player_view.start()
                }
            }
            R.id.product_share1 -> {
                //绑定微信分享
                var shareUrl = "http://share.example/#/course/coursedes/$mId"
                // Only the OFFICIAL server mode uses the first share host; every other mode uses
                // the alternative host.
                if (PreferencesStorageUtil.serverMode != PreferencesStorageUtil.ServerMode.OFFICIAL) {
                    shareUrl = "http://share-pre.example/#/course/coursedes/$mId"
                }
                // Name and curdisplayname are null if the details have not loaded yet.
                WXManager.shareWebpage(this, shareUrl, mSubjectBean?.name, mSubjectBean?.curdisplayname)
            }
            R.id.btnAdvisory -> WechatQRCodeAlert(this@SubjectInfoActivity, mSubjectBean?.serviceinfo, true).show()
        }
    }


    /**
     * A pricetype of "0" goes to the free-order call and returns. Otherwise a paid order is
     * created with an empty list, and its returned id opens the payment alert.
     */
    private fun addOrderSubject() {
        if (mSubjectBean?.pricetype == "0") {
            //如果是免费 调用免费课程订单
            relatefreesubjectorder()
            return
        }
        val orderRequest = OrderRequest(mSubjectBean?.id!!, ArrayList())
        YAApplication.instances.request.addOrderSubject(orderRequest).enqueue(object : CustomCallback("addOrderSubject"){
            override fun onResponseSucceed(data: Any) {
                val subjectOrder = GsonUtils.fromAny(data, SubjectOrder::class.java)
                showPaymentAlert(subjectOrder.id)
            }
        })
    }

    //免费课程订单
    private fun relatefreesubjectorder() {
        // The order id is stored in UserManager.currentOrderId before event 1027 is posted,
        // because onEventMsg reads that id to open the address page.
        YAApplication.instances.request.relatefreesubjectorder(mSubjectBean?.id!!).enqueue(object : CustomCallback("relatefreesubjectorder") {
            override fun onResponseSucceed(data: Any) {
                UserManager.currentOrderId = GsonUtils.fromAny(data, SubjectOrder::class.java).id
                EventBus.getDefault().post(Events(1027))
            }
        })
    }

    private fun showPaymentAlert(orderId: String) {
        PaymentAlert(this@SubjectInfoActivity, orderId, false).show()
    }

    /**
     * Rebuilds the list for the chosen tab from the cached lists without refetching. Each case
     * sets a fresh LinearLayoutManager, attaches its adapter and redraws it, then the list scrolls
     * to the top.
     */
    override fun onMultBarClick(chooseTab: Int) {
        this.mCurrentTab = chooseTab
        // Load-more is enabled on every tab except BAR_ONE, matching the tabs handled in onLoadMore.
        mRefreshLayout.setEnableLoadMore(chooseTab != MultChooseTab.BAR_ONE)
        iv_default_bg.visibility = View.GONE
        // Hidden on every switch; only the introduction tab shows it again, and only when the
        // course has a video URL.
        video_layout.visibility = View.GONE
        when (chooseTab) {
            MultChooseTab.BAR_ONE -> {
                //课程介绍
                if (!mSubjectBean?.videourl.isNullOrEmpty()) {
                    video_layout.visibility = View.VISIBLE
                }
                mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                with(mRecyclerView) { adapter = subjectIntroduceAdapter }
                subjectIntroduceAdapter.refreshData(mIntroduceList, mSubjectBean?.videourl)
            }
            MultChooseTab.BAR_TWO -> {
                //课程目录
                mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                with(mRecyclerView) { adapter = subjectChapterAdapter }
                subjectChapterAdapter.refreshData(mChapterList)
            }
            MultChooseTab.BAR_THREE -> {
                //老师
                mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                with(mRecyclerView) { adapter = subjectUserAdapter }
                // Tab BAR_THREE shows mUserList from getSubjectuserlist.
                subjectUserAdapter.refreshData(mUserList)
            }
            MultChooseTab.BAR_FOUR -> {
                //评论
                mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                with(mRecyclerView) { adapter = subjectCommentAdapter }
                subjectCommentAdapter.refreshData(mCommentList)
                if (mCommentList.isNullOrEmpty()) {
                    iv_default_bg.visibility = View.VISIBLE
                }
            }
        }
        mRecyclerView.scrollToPosition(0)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advances the page only for the current tab. Tab BAR_ONE has no branch because load-more
        // is disabled there.
        when (mCurrentTab) {
            MultChooseTab.BAR_TWO -> {
                // The page is raised before the request. The error callback lowers it again, so a
                // failed page 3 leaves the counter at 2 and the next load-more retries page 3.
                mChapterPage++
                getSubjectchapterlist()
            }
            MultChooseTab.BAR_THREE -> {
                mUserPage++
                getSubjectuserlist()
            }
            MultChooseTab.BAR_FOUR -> {
                mCommentPage++
                getSubjectcommentlist()
            }
        }
    }


    /**
     * Runs on the main thread because it changes views. Event 1027 marks the course bought, and
     * opens the address page when an order id is stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(events: Events) {
        when(events.code){
            1027 -> {
                //下单成功
                btnBuy.isEnabled = false
                btnBuy.text = "已购买"
                btnBuy.setBackgroundResource(R.drawable.bg_rounded_gray_20dp)
                //进入填写地址页面
                UserManager.currentOrderId?.let { AddressActivity.startActivity(this@SubjectInfoActivity, it) }
            }
        }
    }

    companion object {
        /**
         * Puts the course id under the "id" extra, which onCreate reads back into mId.
         */
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, SubjectInfoActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    /**
     * Unregisters so EventBus stops delivering events to this activity once it is destroyed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
