/*
 * Plays a recorded lesson through the player SDK, with a catalog list and a handout list that load
 * in pages from the server, a bullet-chat overlay, and the user's name drifting across the video.
 * onCreate reads the ids from the intent and starts three fetches: the replayed chat from the
 * start, the catalog, and the course info with its playback URL. The course-info reply may start
 * playback and then loads the handouts. While chat records are held, a main-looper handler ticks
 * every 200 ms and asks PlayBackMsgDispatcher for the events due at the player's current position.
 * It hands each event to EventHandler with this activity as the executer. Picking another lesson
 * over EventBus resets the per-lesson state and repeats the fetches, and the IPlaybackIns
 * overrides turn play, pause, seek, speed, rotate and share requests into player and layout
 * changes.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.anbetter.danmuku.DanMuView
import com.anbetter.danmuku.model.DanMuModel
import com.anbetter.danmuku.model.utils.DimensionUtil
import com.google.gson.JsonElement
import com.netease.neliveplayer.playerkit.sdk.PlayerManager
import com.netease.neliveplayer.playerkit.sdk.VodPlayer
import com.netease.neliveplayer.playerkit.sdk.VodPlayerObserver
import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo
import com.netease.neliveplayer.playerkit.sdk.model.StateInfo
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode
import com.netease.neliveplayer.playerkit.sdk.view.AdvanceSingleTextureView
import com.netease.neliveplayer.sdk.NELivePlayer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseActivity
import com.dorvalix.postgraduatestudent.activity.download.DownloadUtils
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.EventHandler
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.EventMsgExecuter
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.IPlaybackIns
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel
import com.dorvalix.postgraduatestudent.activity.zhibo.view.DoubleSpeedView
import com.dorvalix.postgraduatestudent.activity.zhibo.view.PlaybackControlView
import com.dorvalix.postgraduatestudent.adapter.HandoutAdapter
import com.dorvalix.postgraduatestudent.adapter.SubjectChapterAdapter
import com.dorvalix.postgraduatestudent.alert.SubjectCommentAlert
import com.dorvalix.postgraduatestudent.modules.ChapterBean
import com.dorvalix.postgraduatestudent.modules.ChapterResponse
import com.dorvalix.postgraduatestudent.modules.Course
import com.dorvalix.postgraduatestudent.modules.HandoutResponse
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.modules.ZhiboRecordBean
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.CommonUtils
import com.dorvalix.postgraduatestudent.utils.EventUtil
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.MediaUtils
import com.dorvalix.postgraduatestudent.utils.PreferencesStorageUtil
import com.dorvalix.postgraduatestudent.view.DefaultpageView
import com.dorvalix.postgraduatestudent.view.FixedAspectRatioFrameLayout
import com.dorvalix.postgraduatestudent.view.SpaceItemDecoration
import com.dorvalix.postgraduatestudent.view.editview.MfEditText
import com.dorvalix.postgraduatestudent.view.tabbar.HorizonalNewTwoTabBar
import com.dorvalix.postgraduatestudent.view.tabbar.MultBarClickListener
import com.dorvalix.postgraduatestudent.view.tabbar.MultChooseTab
import com.dorvalix.postgraduatestudent.wxapi.WXManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoCourseActivity : BaseActivity(), OnLoadMoreListener, MultBarClickListener, View.OnClickListener,
    IPlaybackIns, EventMsgExecuter {
    /**
     * Stays null until startToPlay builds it, and every use goes through ?., so player calls made
     * before then do nothing.
     */
    private var vodPlayer: VodPlayer? = null
    /**
     * Set in onCreate through toString(), so a missing extra becomes the text "null" rather than
     * null.
     */
    private lateinit var mSubjectId: String
    /**
     * Starts as the intent value, then is replaced by the id from the course-info reply and by any
     * lesson picked later.
     */
    private var mCourseId: String? = null
    companion object {

    /**
     * Puts the values under the keys onCreate reads. A null or empty url makes onCreate wait for
     * the course-info reply before playing.
     */
    fun startActivity(context: Context, subjectId: String, courseId: String, teachway: String, url: String? = "") {
            context.apply {
                val intent = Intent(context, VideoCourseActivity::class.java)
                intent.putExtra(SUBJECT_ID, subjectId)
                intent.putExtra(COURSE_ID, courseId)
                intent.putExtra("type", teachway)
                intent.putExtra("url", url)
                context.startActivity(intent)
            }
        }

        private const val SUBJECT_ID = "subject_id"
        private const val COURSE_ID = "course_id"
        /**
         * Serves as both the animator duration and the delay of MSG_WHAT_CODE, so each pass ends
         * just as the next one is scheduled.
         */
        private const val NAME_MOVE_DURATION = 30 * 1000L
        /**
         * Tells the name-watermark message from the chat poll message in mHandler, and onDestroy
         * removes both.
         */
        private const val MSG_WHAT_CODE = 6543
        private const val FLAG_HANDLER_REFRESH = 6544

        /**
         * Interval in milliseconds between chat dispatch ticks.
         */
        private const val PROGRESS_REFRESH_STEP = 200L
    }

    /**
     * When the value is "media", getData returns at once, so such lessons never fetch chat or
     * start the poll.
     */
    private var mTeachway: String? = "live"
    /**
     * Guards the 60% study report. A lesson switch resets it.
     */
    private var isUpdateStudyStatus = false
    /**
     * Kept so that a running pass can be cancelled before a restart and in onDestroy.
     */
    private var nameValueAnimator: ValueAnimator? = null
    /**
     * Catalog page number. onLoadMore raises it and a failed request lowers it again.
     */
    private var mCoursePage: Int = 1
    private val subjectChapterAdapter = SubjectChapterAdapter()
    private var mChapterList:  MutableList<ChapterBean> = mutableListOf()
    /**
     * True while a chat request is in flight, and the poll skips dispatch during that time.
     */
    private var isGettingData = false
    private var mCourse: Course? = null
    private var mVideoRecordUrl: String? = null
    /**
     * Handout page number, kept apart from the catalog page.
     */
    private var mCurrentPage: Int = 1
    private val handoutAdapter = HandoutAdapter()
    /**
     * Set to true by a code-300 reply and back to false by a successful handout reply.
     */
    private var mNobuy: Boolean? = false
    /**
     * Bound to the main looper, so handleMessage can touch views directly.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_WHAT_CODE -> {
                    // Moves the name to a random row before the next pass. The range 0..8 covers
                    // the nine entries of nameTopMarginList, so index 3 gives a 90 dp top margin.
                    // startNameAnimation posts this message again, which keeps a 30-second loop
                    // running.
                    val titleMsg = findViewById<TextView>(R.id.tvMyName)
                    val params = titleMsg.layoutParams as FrameLayout.LayoutParams
                    params.topMargin = CommonUtils.dp2px(nameTopMarginList.get((0..8).random())).toInt()
                    findViewById<TextView>(R.id.tvMyName).layoutParams = params
                    startNameAnimation()
                }
                FLAG_HANDLER_REFRESH -> {
                    // Re-posts itself before doing any work, so the tick keeps running until
                    // onDestroy removes it.
                    sendEmptyMessageDelayed(FLAG_HANDLER_REFRESH, PROGRESS_REFRESH_STEP)
                    if (mapContainer.size > 0 && !isGettingData) {
                        // Passes the player position (0 while there is no player) and whether more
                        // pages exist, and gets back the events now due.
                        mapContainer.getData(vodPlayer?.currentPosition ?: 0L, hasMoreData)
                            .forEach {
                                EventHandler.handlerEventMsg(it.toString(), this@VideoCourseActivity)
                            }
                    }
                }
            }
        }
    }

    /**
     * Registered in startToPlay and unregistered in onDestroy. Most of its callbacks are empty.
     */
    private val vodPlayerObserver: VodPlayerObserver = object : VodPlayerObserver {
        override fun onFirstVideoRendered() {
        }

        override fun onFirstAudioRendered() {}
        override fun onVideoFrameFilter(neVideoRawData: NELivePlayer.NEVideoRawData) {}
        override fun onAudioFrameFilter(neAudioRawData: NELivePlayer.NEAudioRawData) {}
        override fun onDecryption(code: Int) {}
        override fun onHardwareDecoderOpen() {}
        override fun onHttpResponseInfo(code: Int, header: String) {}
        override fun onCompletion() {}
        // Shows the controls in the playing state once the media is ready.
        override fun onPrepared(neMediaInfo: MediaInfo) {
            findViewById<PlaybackControlView>(R.id.playback_controller_view).visibility = View.VISIBLE
            findViewById<PlaybackControlView>(R.id.playback_controller_view).setPauseState(PlaybackControlView.PlaybackState.StatePlay)
        }

        override fun onBufferingStart() {
        }

        override fun onBufferingEnd() {
        }

        override fun onBuffering(progress: Int) {
        }

        override fun onSeekCompleted() {}
        override fun onAudioVideoUnsync() {}
        override fun onError(errorCode: Int, errorLog: Int) {}
        override fun onPreparing() {}
        override fun onNetStateBad() {
            toast("网络状态较差")
        }

        override fun onStateChanged(stateInfo: StateInfo?) {
            // Only this one cause code raises the toast.
            if (stateInfo != null && stateInfo.causeCode == -10103) {
                toast("网络已断开")
            }
        }

        override fun onCurrentPlayProgress(currentPosition: Long, duration: Long, percent: Float, cachedPosition: Long) {
            //更新进度条
            if (duration > 0) {
                // Maps the position onto a 0 to 1000 bar. For example, 30 000 of 120 000 gives
                // 250. The duration > 0 guard keeps the division from dividing by zero.
                findViewById<PlaybackControlView>(R.id.playback_controller_view).setProgressBarPosition((currentPosition * 1000 / duration).toInt())
            }

            //更新当前时间
            findViewById<PlaybackControlView>(R.id.playback_controller_view).updateTime(currentPosition)
            //更新总时长
            findViewById<PlaybackControlView>(R.id.playback_controller_view).updateTotalTime(duration)
            // Past 60% of a known duration, the study status is reported once and, while resumed,
            // the comment alert opens.
            if (duration > 0 && (currentPosition / duration.toFloat()) > 0.6f && !isUpdateStudyStatus) {
                    // The flag is set inside this call before its request goes out, so later ticks
                    // skip this branch even before the server answers.
                    usercoursestudystatus()
                if (isRunning) {
                   mSubjectId?.apply {
                       SubjectCommentAlert(this@VideoCourseActivity, this).show()
                   }
                }
            }

        }


    }
    /**
     * True between onResume and onPause. The comment alert opens only while it is true.
     */
    private var isRunning: Boolean = false
    /**
     * Top margins in dp that the name can drift along, chosen at random for each pass.
     */
    private val nameTopMarginList = listOf(60f, 70f, 80f, 90f, 100f, 110f, 120f, 130f, 140f)
    /**
     * Cleared when a chat request returns no records and reset on a lesson switch. It is passed to
     * the dispatcher on every tick.
     */
    private var hasMoreData = true
    /**
     * Holds the fetched chat records. Through its listener it asks for the next page.
     */
    private val mapContainer = PlayBackMsgDispatcher()
    /**
     * The timelenstamp of the last fetched record, which becomes the start of the next page. The
     * value "0" asks for the chat from the beginning.
     */
    private var currentLastMsgStamp = "0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen awake for as long as this screen is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_video_course)
        // Needed for onEventMsg to receive lesson picks. onDestroy unregisters it.
        EventBus.getDefault().register(this)

        mSubjectId = intent.getStringExtra(SUBJECT_ID).toString()
        mCourseId = intent.getStringExtra(COURSE_ID).toString()
        // May be null until the course-info reply sets it.
        mTeachway = intent.getStringExtra("type")
        mVideoRecordUrl = intent.getStringExtra("url")
        findViewById<TextView>(R.id.btnShowInput).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSend).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSpeed).setOnClickListener(this)
        // The first tab holds the catalog and the second the handouts. The first tab matches the
        // adapter set below.
        findViewById<HorizonalNewTwoTabBar>(R.id.twoTabBar).initData("目录", "讲义")
        findViewById<HorizonalNewTwoTabBar>(R.id.twoTabBar).setTwoBarClickListener(this)
        // Only load-more is enabled. onLoadMore picks which list to page by the current tab.
        findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL,
            false)
        // Added once here. onMultBarClick adds one only when none exists.
        findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(SpaceItemDecoration(CommonUtils.dp2px(10f).toInt()))
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = subjectChapterAdapter
        //创建弹幕控制器
        findViewById<DanMuView>(R.id.danMuView).prepare()


        findViewById<PlaybackControlView>(R.id.playback_controller_view).initData(this, "")


        findViewById<PlaybackControlView>(R.id.playback_controller_view).changeBottomBarState()



        findViewById<DoubleSpeedView>(R.id.doubleSpeedView).setSpeedListener( object :
            DoubleSpeedView.ISpeedClickListener {
            override fun clickSpeed(speed: Float) {
                // A speed of 1 shows the plain label. Any other speed shows its value, for example
                // 1.5 shows "1.5x".
                if (speed == 1f) {
                    this@VideoCourseActivity.findViewById<TextView>(R.id.btnSpeed).text = "倍速"
                } else {
                    this@VideoCourseActivity.findViewById<TextView>(R.id.btnSpeed).text = "${speed}x"
                }
                vodPlayer?.setPlaybackSpeed(speed)
                // Hides the speeds as the button does, turning its arrow back too.
                this@VideoCourseActivity.onClick(findViewById(R.id.btnSpeed))
            }

        })
        findViewById<TextView>(R.id.tvMyName).text = "${UserManager.user?.username}正在学习"
        // Starts the first pass of the drifting name, which then repeats every 30 s through
        // MSG_WHAT_CODE.
        startNameAnimation()
        // When the dispatcher needs more, the next page starts from the last timelenstamp
        // received.
        mapContainer.setOnLoadMoreDataListener(object : PlayBackMsgDispatcher.OnLoadMoreDataListener {
            override fun onLoadMoreMsg() {
               getData(currentLastMsgStamp)
            }

        })
        getData("0")
        getSubjectchapterlist()
        // With a URL from the intent, playback starts at once and the course-info reply is told
        // not to start it again. Without one, the reply starts it.
        if(!mVideoRecordUrl.isNullOrEmpty()) {
            startToPlay()
        }
        getPlaybackUrl(mVideoRecordUrl.isNullOrEmpty())
    }


    private fun getPlaybackUrl(play: Boolean) {
        // Loads the course and replaces the id, the teachway, the URL and the title. The handouts
        // load only after this reply, so their error branch can read mCourse.audition.
        YAApplication.instances.request.getSubjectCatalogInfo(mCourseId!!)
            .enqueue(object : CustomCallback("getSubjectCatalogInfo") {
                override fun onResponseSucceed(data: Any) {
                    mCourse = GsonUtils.fromAny(data, Course::class.java)
                    mCourseId = mCourse?.id
                    mTeachway = mCourse?.teachway
                    mVideoRecordUrl = MediaUtils.getCourseUrl(mCourse)
                    findViewById<PlaybackControlView>(R.id.playback_controller_view).initTitle(mCourse?.name)
                    if (play) {
                        startToPlay()
                    }
                    handoutlist()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    // On the first call mCourse is still null, so the audition check is true and
                    // the screen closes. After a lesson pick, the picked course decides.
                    if (code == 300) {
                        mNobuy = true
                        if(mCourse?.audition != "1") {
                            finish()
                        }
                    }
                }
            })
    }

    private fun startNameAnimation() {
        // 移动的动画器
        nameValueAnimator?.cancel()
        // Cancels any previous pass first, so two animators never drive translationX at once. The
        // name moves linearly from just past the left edge to the screen width. For example, with
        // a 200 px label on a 1080 px screen it moves from -200 to 1080.
        nameValueAnimator =
            ValueAnimator.ofFloat(-findViewById<TextView>(R.id.tvMyName).measuredWidth.toFloat(), CommonUtils.getScreenWidth().toFloat())
        nameValueAnimator?.duration = NAME_MOVE_DURATION
        nameValueAnimator?.interpolator = LinearInterpolator()
        nameValueAnimator?.addUpdateListener {
            findViewById<TextView>(R.id.tvMyName).translationX = it.animatedValue as Float
        }
        nameValueAnimator?.start()
        // Schedules the next pass for when this one ends.
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_CODE, NAME_MOVE_DURATION)
    }

    /**
     * 获取目录数据
     */
    private fun getSubjectchapterlist() {
        // Page 1 replaces the list, while later pages are appended. The adapter gets the current
        // course id along with the list.
        YAApplication.instances.request.getSubjectchapterlist(mCoursePage, mSubjectId)
            .enqueue(object : CustomCallback("getSubjectchapterlist") {
                override fun onResponseSucceed(data: Any) {
                    val response = GsonUtils.fromAny(data, ChapterResponse::class.java)
                    if (mCoursePage == 1) {
                        mChapterList = response.records
                        // An audition record at the head is dropped. Then the first two remaining
                        // records start expanded.
                        if (mChapterList.isNotEmpty() && mChapterList[0].auditionstatus == "1") {
                            mChapterList.removeAt(0)
                        }
                        if (mChapterList.isNotEmpty()) {
                            mChapterList[0].isOpenUp = true
                            if (mChapterList.size > 1) {
                                mChapterList[1].isOpenUp = true
                            }
                        }
                        // The empty page is decided only on page 1.
                        if (mChapterList.isEmpty()) {
                            findViewById<DefaultpageView>(R.id.defaultpageView).show()
                        } else {
                            findViewById<DefaultpageView>(R.id.defaultpageView).hide()
                        }
                    } else {
                        mChapterList.addAll(response.records)
                    }
                    subjectChapterAdapter.refreshData(mChapterList, mCourseId ?: "")
                    findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    // Rolls the page back so the next load-more asks for the same page again. It
                    // never drops below 1.
                    if (mCoursePage > 1) mCoursePage--
                    findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
                }
            })
    }

    /**
     * 通知学完了此课程
     */
    private fun usercoursestudystatus() {
        // Set before the request and never cleared on failure, so the report is sent at most once
        // per lesson, even if it fails.
        isUpdateStudyStatus = true
        YAApplication.instances.request.usercoursestudystatus(mCourseId!!)
            .enqueue(object : CustomCallback("usercoursestudystatus") {
                override fun onResponseSucceed(data: Any) {
                }

                override fun onErrorMsg(msg: String, code: Int) {}
            })
    }

    /**
     * The first call builds the player with software decoding and without long background play,
     * registers the observer and binds the texture view. Later calls reuse the player and only
     * switch the URL, so the observer and the view are set up once.
     */
    private fun startToPlay() {
        if (vodPlayer == null) {
            val videoOptions = VideoOptions()
            videoOptions.hardwareDecode = false
            videoOptions.isPlayLongTimeBackground = false
            vodPlayer = PlayerManager.buildVodPlayer(this, mVideoRecordUrl, videoOptions)
            vodPlayer?.registerPlayerObserver(vodPlayerObserver, true)
            //启动播放器
            vodPlayer?.start()
            vodPlayer?.setupRenderView(findViewById<AdvanceSingleTextureView>(R.id.live_texture), VideoScaleMode.FILL)
        } else {
            vodPlayer?.switchContentUrl(mVideoRecordUrl)
            //启动播放器
            vodPlayer?.start()
        }
    }

    override fun onResume() {
        super.onResume()
      // Read by the 60% branch of the progress callback.
      isRunning = true
    }

    override fun onPause() {
        super.onPause()
      isRunning = false
    }

    override fun onDestroy() {
        // Tears down the observer, the player, the animator, both handler loops and the EventBus
        // registration before super. Without the removeMessages calls, the refresh tick would keep
        // re-posting itself and the name loop would keep firing every 30 s.
        vodPlayer?.registerPlayerObserver(vodPlayerObserver, false)
        vodPlayer?.stop()
        nameValueAnimator?.cancel()
        mHandler.removeMessages(MSG_WHAT_CODE)
        mHandler.removeMessages(FLAG_HANDLER_REFRESH)
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    /**
     * 选择课程成功后，重新获取播放地址
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(events: Events) {
        // Handles only course picks of detailtype "system". Media and playback lessons reload
        // here, a "prog" lesson opens ZhiboActivity, and any other lesson shows a not-started
        // toast.
        when (events.code) {
            EventUtil.EVETN_CLICK_COURSE -> {
                val course = events.data as Course
                if (course.detailtype != "system") {
                    return
                }
                mCourseId = course.id
                mCourse = course
                mTeachway = course.teachway
                if (course.teachway == "media" || course.livestatus == "playback") {
                    // The new lesson starts afresh: its study status, its replayed chat from the
                    // start and the handouts from page 1.
                    isUpdateStudyStatus = false
                    mCurrentPage = 1
                    hasMoreData = true
                    getData("0", true)
                    getPlaybackUrl(true)
                    subjectChapterAdapter.refreshCourseId(course.id)
                } else if (course.livestatus == "prog") {
                    // Opens the live screen on top and pauses this player, setting the control
                    // view to match.
                    ZhiboActivity.startActivity(this, course.id, course.subjectid, DownloadUtils.getCourseLocalpath(course.id))
                    vodPlayer?.pause()
                    findViewById<PlaybackControlView>(R.id.playback_controller_view).setPauseState(PlaybackControlView.PlaybackState.StatePause)
                } else {
                    toast("课程未开始")
                }
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Tab BAR_ONE pages the catalog, and any other tab pages the handouts. The page number
        // advances before the request and goes back if it fails.
        if (findViewById<HorizonalNewTwoTabBar>(R.id.twoTabBar).currentChooseTab == MultChooseTab.BAR_ONE){
            mCoursePage++
            getSubjectchapterlist()
        } else {
            mCurrentPage++
            handoutlist()
        }
    }

    /**
     * Swaps the adapter on the one shared RecyclerView. The catalog tab always hides the empty
     * page.
     */
    override fun onMultBarClick(chooseTab: Int) {
        when (chooseTab) {
            MultChooseTab.BAR_ONE -> {
                findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this,
                    RecyclerView.VERTICAL, false)
                // 分割线只添加一次，避免反复切换后间距累加
                if (findViewById<RecyclerView>(R.id.mRecyclerView).itemDecorationCount == 0) {
                    findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(SpaceItemDecoration(CommonUtils.dp2px(10f).toInt()))
                }
                findViewById<RecyclerView>(R.id.mRecyclerView).adapter = subjectChapterAdapter
                findViewById<DefaultpageView>(R.id.defaultpageView).hide()
            }
            MultChooseTab.BAR_TWO -> {
                findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this,
                    RecyclerView.VERTICAL, false)
                findViewById<RecyclerView>(R.id.mRecyclerView).adapter = handoutAdapter
                // The handout tab shows the empty page only when its adapter holds no rows.
                if (handoutAdapter.itemCount > 0) {
                    findViewById<DefaultpageView>(R.id.defaultpageView).hide()
                } else {
                    findViewById<DefaultpageView>(R.id.defaultpageView).show()
                }
            }
        }
    }

    /**
     * 获取讲义数据
     */
    private fun handoutlist() {
        // Page 1 replaces the handouts and later pages are appended.
        YAApplication.instances.request.handoutlist(mCurrentPage, mSubjectId).enqueue(object:
            CustomCallback("handoutlist"){
            override fun onResponseSucceed(data: Any) {
                val response = GsonUtils.fromAny(data, HandoutResponse::class.java)
                if (mCurrentPage == 1) {
                    handoutAdapter.refreshData(response.records)
                } else {
                    handoutAdapter.addAll(response.records)
                }
                mNobuy = false
                findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
            }

            override fun onErrorMsg(msg: String, code: Int) {
                if (mCurrentPage > 1) mCurrentPage--
                findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
                // On code 300, an audition course stays open and shows a no-buy background. Any
                // other course gets the base error handling and closes. Other codes skip the base
                // handler.
                if (code == 300) {
                    mNobuy = true
                    if (mCourse?.audition == "1") {
                        findViewById<DefaultpageView>(R.id.defaultpageView).setDefaultBg(R.mipmap.ic_default_no_buy)
                    } else {
                        super.onErrorMsg(msg, code)
                        finish()
                    }
                }
            }

        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSend -> {
                // The input row closes on every send, even when the text is empty.
                findViewById<LinearLayout>(R.id.llInput).visibility = View.GONE
                val content = findViewById<MfEditText>(R.id.etText).text.toString()
                if (content.isEmpty()) {
                    toast("发送内容不能为空")
                } else {
                    // Builds the bullet with the same settings as onMessageNewStr. It is only
                    // added to the local DanMuView, and no request is made here.
                    val model = DanMuModel()
                    model.displayType = 1
                    model.priority = 50
                    model.marginLeft = DimensionUtil.dpToPx(this, 30)
                    model.textSize = DimensionUtil.spToPx(this, 16)
                    model.textColor = ContextCompat.getColor(this, R.color.white)
                    model.textMarginLeft = DimensionUtil.dpToPx(this, 5)
                    model.text = findViewById<MfEditText>(R.id.etText).text.toString()
                    findViewById<DanMuView>(R.id.danMuView).add(model)
                    findViewById<MfEditText>(R.id.etText).setText("")
                    hideSoftInputFromWindow() //隐藏软键盘
                }
            }
            R.id.btnShowInput -> {
                // Toggles the input row together with the soft keyboard.
                if (findViewById<LinearLayout>(R.id.llInput).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.llInput).visibility = View.GONE
                    hideSoftInputFromWindow() //隐藏软键盘
                } else {
                    findViewById<LinearLayout>(R.id.llInput).visibility = View.VISIBLE
                    showSoftInputFromWindow(findViewById<MfEditText>(R.id.etText)) //展示软键盘
                }
            }
            R.id.btnSpeed -> {
                // Toggles the speed panel and flips the arrow icon. setCompoundDrawables draws by
                // the drawable's bounds, so the bounds are set first.
                if (findViewById<DoubleSpeedView>(R.id.doubleSpeedView).visibility == View.VISIBLE) {
                    findViewById<DoubleSpeedView>(R.id.doubleSpeedView).visibility = View.GONE
                    val drawable = resources.getDrawable(R.mipmap.ic_to_left)
                    // 设置位置
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findViewById<TextView>(R.id.btnSpeed).setCompoundDrawables(drawable, null,
                        null, null)
                } else {
                    findViewById<DoubleSpeedView>(R.id.doubleSpeedView).visibility = View.VISIBLE
                    val drawable = resources.getDrawable(R.mipmap.ic_to_right)
                    // 设置位置
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findViewById<TextView>(R.id.btnSpeed).setCompoundDrawables(drawable, null,
                        null, null)
                }

            }
        }
    }

    override fun onFinish() {
        finish()
    }

    /**
     * Moves child 0, the video, from zhibo_container into ff_out_view for fullscreen and back
     * again otherwise. Each branch takes the child the other branch placed, so calls have to
     * alternate between true and false.
     */
    override fun onRotate(isFullscreem: Boolean) {
        if (isFullscreem) {
            findViewById<FrameLayout>(R.id.ff_out_view).visibility = View.VISIBLE
            val textureView = findViewById<FixedAspectRatioFrameLayout>(R.id.zhibo_container).getChildAt(0)
            findViewById<FixedAspectRatioFrameLayout>(R.id.zhibo_container).removeViewAt(0)
            findViewById<FrameLayout>(R.id.ff_out_view).addView(textureView)
            findViewById<FixedAspectRatioFrameLayout>(R.id.zhibo_container).postInvalidate()
            findViewById<FrameLayout>(R.id.ff_out_view).postInvalidate()
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            findViewById<FrameLayout>(R.id.ff_out_view).visibility = View.GONE
            val textureView = findViewById<FrameLayout>(R.id.ff_out_view).getChildAt(0)
            findViewById<FrameLayout>(R.id.ff_out_view).removeViewAt(0)
            findViewById<FixedAspectRatioFrameLayout>(R.id.zhibo_container).addView(textureView)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<FixedAspectRatioFrameLayout>(R.id.zhibo_container).postInvalidate()
            findViewById<FrameLayout>(R.id.ff_out_view).postInvalidate()
        }
    }

    override fun getDuration(): Long {
        // Returns 0 while there is no player, and a seek then lands on 0.
        return vodPlayer?.duration ?: 0L
    }

    override fun download() {
        mCourse?.apply {
            DownloadUtils.download(this, this@VideoCourseActivity)
        }
    }

    override fun onVideoPlay() {
        vodPlayer?.start()
    }

    override fun onVideoPause() {
        vodPlayer?.pause()
    }

    override fun seekTo(position: Int) {
        // The position is on the progress bar's 0 to 1000 scale. For example, 500 with a 120 000
        // duration gives 60 000. Chat is fetched again from that point with isSeek set.
        val toPos = (position.toLong() * getDuration()) / 1000
        getData("$toPos", true)
        vodPlayer?.seekTo(toPos)
    }

    override fun onSpeedChange(speed: Float) {
        vodPlayer?.setPlaybackSpeed(speed)
    }

    override fun onShare() {
        // The course id is appended to the shared link, and the page name comes from mCourse.
        var shareContent = "http://h5.app.example/#/live/live/$mCourseId"
        // Any server mode other than OFFICIAL shares the pre-release host.
        if (PreferencesStorageUtil.serverMode != PreferencesStorageUtil.ServerMode.OFFICIAL) {
            shareContent = "http://h5-pre.app.example/#/live/live/$mCourseId"
        }
        WXManager.shareWebpage(this, shareContent, mCourse?.name, "")
    }

    override fun onRefresh() {
        // Pauses and then starts the same player again without switching the URL.
        vodPlayer?.pause()
        vodPlayer?.start()
    }

    private fun getData(timelenstamp: String, isSeek: Boolean = false) {
        // Skips media lessons. Each call posts a poll tick and marks a request as in flight.
        if ("media" == mTeachway) {
            return
        }
        mHandler.sendEmptyMessage(FLAG_HANDLER_REFRESH)
        isGettingData = true
        YAApplication.instances.request.getRecordEventList(mCourseId ?: "", timelenstamp).enqueue(
            object : CustomCallback("getRecordEventList") {
                override fun onResponseSucceed(data: Any) {
                    hideLoadingDialog()
                    val bean = GsonUtils.fromAny(data, ZhiboRecordBean::class.java)
                    bean.run {
                        // For example, a reply whose last record has timelenstamp 300 sets
                        // currentLastMsgStamp to "300", and the next load asks from "300". The
                        // events in the reply are dispatched at once rather than by time.
                        if (this.records != null && this.records.size > 0) {
                            mapContainer.addAll(this.records)
                            // After a seek, dispatch goes on from the new position.
                            if (isSeek) mapContainer.getDataBySeek(timelenstamp.toLong())
                            this.records?.apply {
                                if (this.isNotEmpty()) {
                                    // timelenstamp must hold an integer; otherwise asInt throws
                                    // inside the callback.
                                    val lastJsonObject = this.get(this.size - 1)
                                    val timestamp: JsonElement = lastJsonObject.get("timelenstamp")
                                    currentLastMsgStamp = "${timestamp.asInt}"
                                    // 全部展示
                                    if (this@run.events != null && this@run.events.size > 0) {
                                        events?.forEach {
                                            EventHandler.handlerEventMsg(it.toString(), this@VideoCourseActivity)
                                        }
                                    }
                                }
                            }
                        } else {
                            // With no records, the requested stamp is kept and no further pages
                            // are reported.
                            currentLastMsgStamp = timelenstamp
                            hasMoreData = false
                            // 弹幕无数据 或者 无权限
                        }
                    }
                    // Cleared on both success and error, so the poll resumes dispatch.
                    isGettingData = false
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    isGettingData = false
                    hideLoadingDialog()
                }
            }
        )
    }

    override fun onMessageNewStr(imStringModel: ImModel.ImStringModel?) {
        imStringModel?.data?.apply {
            // Only usertype "1" messages become bullets, and all other messages are ignored.
            if (usertype == "1") {
                val model = DanMuModel()
                model.displayType = 1
                model.priority = 50
                model.marginLeft = DimensionUtil.dpToPx(this@VideoCourseActivity, 30)
                model.textSize = DimensionUtil.spToPx(this@VideoCourseActivity, 16)
                model.textColor = ContextCompat.getColor(this@VideoCourseActivity, R.color.white)
                model.textMarginLeft = DimensionUtil.dpToPx(this@VideoCourseActivity, 5)
                model.text = imStringModel.data.content
                findViewById<DanMuView>(R.id.danMuView).add(model)
            }

        }
    }
}
