/*
 * Runs one course room in two modes: a live stream played by a LivePlayer, or a recording played
 * by a VodPlayer, chosen by whether the launch intent carries a recording URL. For a live room,
 * enterZhiboRoom loads a RoomBean and onRoomBean lays out the screen for its status string. IM
 * messages for the room's group pass through EventHandler back into the callback methods here. For
 * playback, timestamped event records are fetched page by page into a PlayBackMsgDispatcher and
 * replayed by a 200 ms handler loop against the player position, so chat, recommendations and
 * announcements reappear where they happened. One main-thread Handler also drives the watermark
 * name, the two purchase-notice slots, the watch-position report and the log heartbeat, and
 * onDestroy clears all of its messages and detaches every registered callback.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.aliyun.sls.android.sdk.ClientConfiguration
import com.aliyun.sls.android.sdk.LOGClient
import com.aliyun.sls.android.sdk.LogException
import com.aliyun.sls.android.sdk.SLSLog
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider
import com.aliyun.sls.android.sdk.model.Log
import com.aliyun.sls.android.sdk.model.LogGroup
import com.aliyun.sls.android.sdk.request.PostLogRequest
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.netease.neliveplayer.playerkit.sdk.LivePlayer
import com.netease.neliveplayer.playerkit.sdk.PlayerManager
import com.netease.neliveplayer.playerkit.sdk.VodPlayer
import com.netease.neliveplayer.playerkit.sdk.model.VideoBufferStrategy
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseActivity
import com.dorvalix.postgraduatestudent.activity.account.WXLoginActivity
import com.dorvalix.postgraduatestudent.activity.address.AddressActivity
import com.dorvalix.postgraduatestudent.activity.download.DownloadUtils
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.EventExecuter
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.EventHandler
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.IPlaybackIns
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.IZhiboIns
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.CouponBody
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.CouponModel
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.GalleryBody
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.ImStringModel
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.ImUser
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.MsgBuyModel
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.RecommendCourseModel
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.RtcInviteModel
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.RtcStartModel
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.StringMsgBody
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.TeacherEnterModel
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.UserCountModel
import com.dorvalix.postgraduatestudent.activity.zhibo.view.PlaybackControlView
import com.dorvalix.postgraduatestudent.activity.zhibo.view.ZhiboControlView
import com.dorvalix.postgraduatestudent.activity.zhibo.view.ZhiboOpencourseImAdapter
import com.dorvalix.postgraduatestudent.adapter.SubjectIntroduceAdapter
import com.dorvalix.postgraduatestudent.alert.CouponSuccessAlert
import com.dorvalix.postgraduatestudent.alert.PaymentAlert
import com.dorvalix.postgraduatestudent.alert.SubjectCommentAlert
import com.dorvalix.postgraduatestudent.alert.WechatQRCodeAlert
import com.dorvalix.postgraduatestudent.alert.ZhiboNoticeAlert
import com.dorvalix.postgraduatestudent.im.IMManager
import com.dorvalix.postgraduatestudent.im.TIMMessageCallback
import com.dorvalix.postgraduatestudent.impl.NetWorkChangeCallback
import com.dorvalix.postgraduatestudent.modules.Course
import com.dorvalix.postgraduatestudent.modules.LianbaoResponse
import com.dorvalix.postgraduatestudent.modules.LogTokenBean
import com.dorvalix.postgraduatestudent.modules.OrderRequest
import com.dorvalix.postgraduatestudent.modules.RoomBean
import com.dorvalix.postgraduatestudent.modules.SubjectBean
import com.dorvalix.postgraduatestudent.modules.SubjectOrder
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.modules.VideoHistoryRequest
import com.dorvalix.postgraduatestudent.modules.ZhiboRecordBean
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.service.NetChangeReceiver
import com.dorvalix.postgraduatestudent.utils.CommonUtils
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.Logger
import com.dorvalix.postgraduatestudent.utils.NetWorkUtil
import com.dorvalix.postgraduatestudent.utils.PreferencesStorageUtil
import com.dorvalix.postgraduatestudent.utils.TimeUtils
import com.dorvalix.postgraduatestudent.wxapi.WXManager

import kotlinx.android.synthetic.main.activity_zhibo_opencourse.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is its own click listener, IM receiver, player-control callback and network
 * listener. mStatus holds one of INIT, PROG, PLAYBACKING or PLAYBACK and decides which player the
 * shared callbacks act on.
 */
class ZhiboActivity : BaseActivity(), EventExecuter, TIMMessageCallback, View.OnClickListener,
    ZhiboOpencourseImAdapter.ICourseCallback, ZhiboControlView.ZhiboControlViewShowCallback, IZhiboIns, IPlaybackIns, NetWorkChangeCallback {

    /**
     * Only a loss of connectivity is announced here; onNetWorkMethodChange handles the restart
     * when a network type is reported.
     */
    override fun onNetWorkAvailableChange(isAvailable: Boolean) {
        if (!isAvailable) {
            toast("断网了")
        }
    }

    override fun onNetWorkMethodChange(isWifi: Boolean) {
        if (isWifi) {
            toast("wifi已连接")
        } else {
            toast("正在使用移动网络")
        }
        when {
            // After a network switch the active player is restarted: the live player when the room
            // is live, the recorded player in playback. In INIT or PLAYBACKING nothing is
            // restarted.
            PROG == mStatus -> onRefreshStream()
            PLAYBACK == mStatus -> vodPlayer?.start()
        }
    }

    private var isShowBuyMsg = false
    /**
     * All timed work of the screen runs on this main-looper handler, keyed by the what codes in
     * the companion object. Each looping case re-posts itself, so every loop keeps running until
     * its code is removed in onDestroy. Returning false lets the Handler's own handleMessage run
     * as well, and a plain Handler leaves that empty.
     */
    val mHandler = Handler(Looper.getMainLooper()) {
        when (it.what) {
            FLAG_HANDLER_REFRESH -> {
                // The next tick is queued before the work, so the 200 ms loop keeps its pace
                // however long the drain below takes.
                it.target.sendEmptyMessageDelayed(FLAG_HANDLER_REFRESH, PROGRESS_REFRESH_STEP)
                // Draining pauses while getData is in flight, so the dispatcher is not read while
                // a page is being appended. The dispatcher is asked for records up to the current
                // player position, for example 65000 when the video is at 65 s. hasMoreData tells
                // it whether it may still ask for further pages.
                if (mapContainer.size > 0 && !isGettingData) {
                    for (jsonObject in mapContainer.getData(vodPlayer?.currentPosition ?: 0L, hasMoreData)) {
                        EventHandler.handlerEvent(jsonObject.toString(), this)
                        Logger.i("event_msg->$jsonObject")
                    }
                }
            }
            MSG_WHAT_CODE -> {
                // 随机调整水印名字的上边距后重新滚动
                val params = tvMyName.layoutParams as FrameLayout.LayoutParams
                // One of the nine margins from 60 to 140 dp is picked at random. The range (0..8)
                // covers every index of nameTopMarginList, so a list of another length needs this
                // range changed too.
                params.topMargin = CommonUtils.dp2px(nameTopMarginList[(0..8).random()]).toInt()
                tvMyName.layoutParams = params
                startNameAnimation()
            }
            // When a notice slot's time is up, the slot is hidden and marked free, and showBuyMsg
            // moves the next queued buyer, if any, into it.
            DANMU_1_MSG -> {
                buymsgView1.visibility = View.INVISIBLE
                buymsgView1.used = false
                showBuyMsg()
            }
            DANMU_2_MSG -> {
                buymsgView2.visibility = View.INVISIBLE
                buymsgView2.used = false
                showBuyMsg()
            }
            // The report repeats only while a recording URL is known. Once mVideoRecordUrl is
            // empty the loop is not re-posted and ends. Each round sends the current player
            // position with the URL, every 30 s.
            VIDEO_TIME_UPLOAD_LOOPER -> {
                if (!TextUtils.isEmpty(mVideoRecordUrl)) {
                    uploadVideoHistory(vodPlayer?.currentPosition ?: 0L)
                    it.target.sendEmptyMessageDelayed(VIDEO_TIME_UPLOAD_LOOPER, VIDEO_TIME_UPLOAD_SPENCE)
                }
            }
            // Sends one heartbeat log and schedules the next one in 60 s. getLogToken posts the
            // first one once the log client exists.
            FLAG_ALI_LOG -> {
                asyncUploadLog()
                it.target.sendEmptyMessageDelayed(FLAG_ALI_LOG, ALI_LOG_TIME_SPENCE)
            }
        }
        false
    }
    /**
     * Computed in initView as the screen width minus twice the common padding.
     */
    private var mImageWidth = 0
    var mSubjectBean: SubjectBean? = null
    var courseRecommendAnimation: AnimationDrawable? = null
    private var player: LivePlayer? = null
    private var vodPlayer: VodPlayer? = null
    /**
     * Starts as INIT. onRoomBean replaces it with the room's sublivestatus, and onCreate sets it
     * to PLAYBACK directly when a recording URL is passed.
     */
    private var mStatus = INIT
    var animationDrawable: AnimationDrawable? = null
    private var nameValueAnimator: ValueAnimator? = null
    /**
     * Top margins in dp for the watermark name, indexed by the random pick in the MSG_WHAT_CODE
     * case.
     */
    private val nameTopMarginList = listOf(60f, 70f, 80f, 90f, 100f, 110f, 120f, 130f, 140f)
    /**
     * Set by usercoursestudystatus before its request is sent, whatever the outcome.
     */
    var isUpdateStudyStatus = false

    /**
     * position is read as per mille of the duration: position 500 with a duration of 600000
     * targets 300000. Records are fetched from that time with isSeek set, so the chat lists are
     * rebuilt for the new position. hasMoreData is reset so paging resumes even after an earlier
     * empty page.
     */
    override fun seekTo(position: Int) {
        hasMoreData = true
        getData(((position * getDuration() / 1000).toString() + ""), true)
        vodPlayer?.seekTo(position * getDuration() / 1000)
    }

    override fun onVideoPause() {
        vodPlayer?.pause()
    }

    override fun onVideoPlay() {
        vodPlayer?.start()
    }

    override fun onSpeedChange(speed: Float) {
        vodPlayer?.setPlaybackSpeed(speed)
    }

    /**
     * Returns zero while no recorded player exists, which makes seekTo target 0.
     */
    override fun getDuration() = vodPlayer?.duration ?: 0L

    /**
     * mCourse is only set by getPlaybackUrl, so until that request succeeds this does nothing.
     */
    override fun download() {
        mCourse?.let {
            DownloadUtils.download(it, this)
        }
    }

    override fun onFinish() {
        onBackPressed()
    }

    /**
     * Toggles full screen by moving the view at index 0 of zhibo_container into ff_out_view, then
     * back to index 0. Each move depends on that view being the first child of its current parent,
     * so calls must alternate between the two directions.
     */
    override fun onRotate(isFullscreem: Boolean) {
        if (isFullscreem) {
            ff_out_view.visibility = View.VISIBLE
            val surfaceView = zhibo_container.getChildAt(0)
            zhibo_container.removeViewAt(0)
            ff_out_view.addView(surfaceView)
            zhibo_container.postInvalidate()
            ff_out_view.postInvalidate()
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            ff_out_view.visibility = View.GONE
            ff_out_view.visibility = View.GONE
            val surfaceView = ff_out_view.getChildAt(0)
            ff_out_view.removeViewAt(0)
            zhibo_container.addView(surfaceView, 0)
            zhibo_container.postInvalidate()
            ff_out_view.postInvalidate()
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * Builds the share link from the room id and shares it with the room's live name as the title.
     */
    override fun onShare() {
        var url = "http://h5-live.example/#/live/live/$mId"
        // Server mode OFFICIAL uses the first host; any other mode uses the pre host. The same mode
        // selects the log topic in asyncUploadLog.
        if (PreferencesStorageUtil.serverMode != PreferencesStorageUtil.ServerMode.OFFICIAL) {
            url = "http://h5-live-pre.example/#/live/live/$mId"
        }
        WXManager.shareWebpage(this, url, mRoomBean?.livename, "课程直播")
    }

    /**
     * Issues pause and then start on the recorded player only; the live player is not touched.
     */
    override fun onRefresh() {
        vodPlayer?.pause()
        vodPlayer?.start()
    }

    override fun showToast(msg: String?) {
        toast(msg + "")
    }

    override fun onSendMsgBegin() {
        showLoadingDialog()
    }

    override fun onSendMsgEnd() {
        hideLoadingDialog()
    }

    /**
     * Every view registered in initListener is routed here by its id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Reverses ic_video_scale: moves the view at index 0 of the full-screen container back
            // to the front of zhibo_container, re-enables the input box and restores portrait.
            // onBackPressed also triggers this through performClick.
            R.id.ic_close_full -> {
                send_edt.isEnabled = true
                val surfaceView = fl__full_screen_container.getChildAt(0)
                fl__full_screen_container.removeViewAt(0)
                zhibo_container.addView(surfaceView, 0)
                fl__full_screen_container.postInvalidate()
                zhibo_container.postInvalidate()
                fl__full_screen_container.visibility = View.GONE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            // Moves the view at index 0 of zhibo_container into the full-screen container,
            // disables the input box and forces landscape with the full-screen window flag.
            R.id.ic_video_scale -> {
                send_edt.isEnabled = false
                val surfaceView = zhibo_container.getChildAt(0)
                zhibo_container.removeViewAt(0)
                fl__full_screen_container.addView(surfaceView, 0)
                fl__full_screen_container.postInvalidate()
                zhibo_container.postInvalidate()
                fl__full_screen_container.visibility = View.VISIBLE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            // Closing the discussion panel brings back the bottom buttons only when the input
            // holds nothing but whitespace. It then re-attaches the watcher that was removed while
            // the panel was open.
            R.id.iv_close_discuss -> {
                opencourse_discuss_layout.visibility = View.GONE
                val charSequence = send_edt.text.toString()
                if (TextUtils.isEmpty(charSequence.trim())) {
                    setBottomView(true)
                }
                send_edt.addTextChangedListener(myTextWatcher)
            }
            // While the panel is open the send button stays visible. The watcher is detached, so
            // typing cannot swap the bottom buttons back in.
            R.id.btn_discuss, R.id.bullet_chat -> {
                opencourse_discuss_layout.visibility = View.VISIBLE
                setBottomView(false)
                send_edt.removeTextChangedListener(myTextWatcher)
            }
            // Opening the list also sends the recommend notice, which only happens during a live
            // room, and reloads page 1 of recommended courses.
            R.id.course_recommend_btn -> {
                recommendbuymsg()
                course_list_layout.visibility = View.VISIBLE
                getZhiboRecommendCourse()
            }
            R.id.opencourse_discuss_layout -> hideSoftInputFromWindow()
            R.id.courselist_close -> course_list_layout.visibility = View.GONE
            R.id.detail_close -> course_detail_layout.visibility = View.GONE
            R.id.detail_close_lianbao -> lianbao_layout.visibility = View.GONE
            R.id.send -> {
                sendTextMessage(send_edt.text.toString().trim())
            }
            R.id.notice_layout -> {
                ZhiboNoticeAlert(
                    this,
                    notice_text.text.toString()
                ).show()
            }
            // Retrying acts only when a recording URL is known. The position is read before start
            // and sought back to afterwards, so the video continues at the same point.
            R.id.refresh_stream -> {
                tv_default.visibility = View.GONE
                net_error_layout.visibility = View.GONE
                if (!TextUtils.isEmpty(mVideoRecordUrl)) {
                    showLoadingDialog("加载中...")
                    val currentPosition = vodPlayer?.currentPosition
                    vodPlayer?.start()
                    currentPosition?.let {
                        vodPlayer?.seekTo(it)
                    }
                }
            }
            R.id.btnAdvisory -> WechatQRCodeAlert(this, mSubjectBean?.serviceinfo, true).show()
            // A pricetype of "0" enrolls directly through relatefreesubjectorder. Any other value
            // creates an order and opens the payment dialog.
            R.id.btnBuy -> {
                if (mSubjectBean?.pricetype == "0") {
                    relatefreesubjectorder(mSubjectBean?.id!!)
                } else {
                    addOrderSubject(mSubjectBean?.id!!)
                }
            }
        }
    }

    // 纯文本消息发送
    private fun sendTextMessage(s: String) {
        // Empty text is rejected with a toast. The caller trims first, so whitespace-only input is
        // rejected too.
        if (TextUtils.isEmpty(s)) {
            toast("不能发空消息")
            return
        }
        // A checked cb_ques sends the text as type "ques"; otherwise it is sent as "msg".
        val msgType = if (cb_ques.isChecked) "ques" else "msg"
        // In playback nothing is sent to the server. The message is built locally with usertype
        // "1" and the current user, and is shown only on this device through onMessageNewStr.
        if (PLAYBACK == mStatus) {
            val imStringModel = ImStringModel()
            imStringModel.data = StringMsgBody(s, UserManager.user?.username, "1", msgType)
            imStringModel.data.courserelid = mId
            val messageUser = ImUser()
            messageUser.id = UserManager.user?.id
            messageUser.imageUrl = UserManager.user?.imgurl
            imStringModel.user = messageUser
            imStringModel.eventType = "live"
            imStringModel.opertype = "groupmsg"
            onMessageNewStr(imStringModel)
            send_edt.setText(null)
            hideSoftInputFromWindow()
        } else {
            // In a live room the text goes to the server. The input is cleared and the keyboard
            // hidden only on success, so a failed send keeps the typed text.
            val zhiboTextMsgRequest = ZhiboStrMsgRequest(mId, s, msgType)
            YAApplication.getInstances().getRequest().sendMsg(zhiboTextMsgRequest)
                .enqueue(object : CustomCallback("sendMsg") {
                    override fun onResponseSucceed(data: Any) {
                        send_edt.setText(null)
                        hideSoftInputFromWindow()
                    }
                })
        }
    }

    /**
     * The teacher count and the full-screen button show and hide together with the live control
     * view.
     */
    override fun onZhiboControlViewVisibleChange(back: ImageView?, isShow: Boolean) {
        if (isShow) {
            zhibo_teacher_count.visibility = View.VISIBLE
            ic_video_scale.visibility = View.VISIBLE
        } else {
            zhibo_teacher_count.visibility = View.GONE
            ic_video_scale.visibility = View.GONE
        }
    }


    /**
     * Only IM messages whose conversation id matches the room's IM group are handled. Before
     * enterZhiboRoom has set mRoomBean, the !! throws and the catch drops the message silently.
     */
    override fun onIMmesage(messageEntity: BaseMessageEntity) {
        try {
            Logger.i("groupId->" + messageEntity.conversationid + "imgroupid->" + mRoomBean!!.imgroupid)
            if (messageEntity.conversationid == mRoomBean!!.imgroupid) {
                EventHandler.handlerEvent(messageEntity, this)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Every accepted message goes to the discussion list. Usertype "2" also goes to the teacher
     * list, and any other usertype goes to the bullet chat. Playback accepts every message; a live
     * room accepts only messages tagged with this course id.
     */
    override fun onMessageNewStr(stringMsg: ImStringModel?) {
        stringMsg?.let {
            if (mStatus.equals(PLAYBACK)) {
                list_discuss.addMsg(it)
                if ("2" == it.data.usertype)
                    zhibo_im_list_view.addMsg(it)
                else
                    bullet_chat.addData(it)
            } else if (it.data.courserelid == mId) {
                list_discuss.addMsg(it)
                if ("2" == it.data.usertype)
                    zhibo_im_list_view.addMsg(it)
                else
                    bullet_chat.addData(it)
            }
        }
    }

    /**
     * Coupon claims appear only as bullet chat lines naming the user; the course id is not
     * checked.
     */
    override fun onCouponrecvmsg(couponRecvMsgModel: MsgBuyModel?) {
        val imStringModel = ImStringModel()
        imStringModel.user = couponRecvMsgModel?.user
        val s = "【${couponRecvMsgModel?.user?.userName}】领取了优惠券"
        imStringModel.data = StringMsgBody(s, "", "1", "")
        bullet_chat.addData(imStringModel)
    }

    /**
     * Updates the header only for this course, with the room's user name followed by the count. A
     * null model, or a room that has not loaded yet, throws inside the try and is ignored.
     */
    override fun onMessageUserCount(userCountModel: UserCountModel?) {
        try {
            if (userCountModel!!.data.courserelid == mId)
                zhibo_teacher_count.text = "${mRoomBean!!.username}   ${userCountModel.data.usercount}人上课"
        } catch (e: Exception) {

        }
    }

    /**
     * Shows the finish image and, when a subject id was passed in the intent, opens the comment
     * dialog.
     */
    override fun onTeacherLeave() {
        user_leave.visibility = View.VISIBLE
        user_leave.setImageResource(R.mipmap.ic_zhibo_notice_finish)
        mSubjectId?.let {
            SubjectCommentAlert(this, it).show()
        }
    }

    /**
     * Shows a separate image for an abnormal teacher exit and opens no comment dialog.
     */
    override fun onTeacherErrorLeave() {
        user_leave.visibility = View.VISIBLE
        user_leave.setImageResource(R.mipmap.ic_zhibo_teacher_error_leave)
    }


    /**
     * A returning teacher brings a new status and stream address. They are copied into the room
     * and onRoomBean runs again, which for status PROG restarts the live player. The user count is
     * reset to 1 until the next count message.
     */
    override fun onTeacherEnter(teacherEnterModel: TeacherEnterModel) {
        user_leave.visibility = View.GONE
        mRoomBean?.let {
            it.sublivestatus = teacherEnterModel.data.livestatus
            it.livertmp = teacherEnterModel.data.livertmp
            it.usercount = 1
            it.username = teacherEnterModel.user.userName
            onRoomBean()
        }
    }


    /**
     * Coupon offers are added to both lists without a course id check.
     */
    override fun onPushCoupon(couponModel: CouponModel?) {
        couponModel?.let {
            list_discuss.addMsg(it)
            zhibo_im_list_view.addMsg(it)
        }
    }


    /**
     * The badge count and the button animation update for every recommendation, but the message
     * enters the lists only when it belongs to this course. The button's drawable must be an
     * AnimationDrawable, or the cast fails.
     */
    override fun onRecommendCourse(courseBody: RecommendCourseModel) {
        course_recommend_count.visibility = View.VISIBLE
        course_recommend_count.text = courseBody.data.recommendtotalcount.toString()
        if (courseRecommendAnimation == null) {
            courseRecommendAnimation = course_recommend_btn.drawable as AnimationDrawable
        }
        courseRecommendAnimation!!.start()
        if (courseBody.data.courserelid == mId) {
            list_discuss.addMsg(courseBody)
            zhibo_im_list_view.addMsg(courseBody)
        }
    }

    /**
     * Removes the course card by detail id from both lists. The badge hides when the server's
     * remaining total reaches 0.
     */
    override fun onRecommendCourseCancel(recommendCourseModel: RecommendCourseModel?) {
        recommendCourseModel?.let {
            zhibo_im_list_view.deleteCourse(recommendCourseModel.data.detailid)
            list_discuss.deleteCourse(recommendCourseModel.data.detailid)
            course_recommend_count.text = recommendCourseModel.data.recommendtotalcount.toString()
            if (recommendCourseModel.data.recommendtotalcount == 0) {
                course_recommend_count.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the same finish image as onTeacherLeave but opens no comment dialog.
     */
    override fun onLiveEnd() {
        user_leave.visibility = View.VISIBLE
        user_leave.setImageResource(R.mipmap.ic_zhibo_notice_finish)
    }

    /**
     * Hides the pause overlay and starts the live player again.
     */
    override fun onLiveRestart() {
        user_leave.visibility = View.GONE
        player?.start()
    }

    override fun onLivePause() {
        user_leave.visibility = View.VISIBLE
        user_leave.setImageResource(R.mipmap.ic_zhibo_notice_pause)
    }

    /**
     * Only purchases made from this course by other users are queued for the notice slots.
     */
    override fun onMsgBuy(msgBuyModel: MsgBuyModel?) {
        msgBuyModel?.let {
            if (mId == msgBuyModel.data.fromcourserelid && msgBuyModel.user.id != UserManager.user?.id)
                setBuyMsg(msgBuyModel.user)
        }
    }

    override fun onLiveResume() {
        user_leave.visibility = View.GONE
    }

    /**
     * With this false, the next showBuyMsg call empties the queue instead of showing anything.
     */
    override fun onCloseMsgBuy() {
        isShowBuyMsg = false
    }

    /**
     * The announcement bar shows the text only when the announcement belongs to this course.
     */
    override fun onAnnounceOpen(announceModel: ImStringModel?) {
        announceModel?.let {
            if (it.data.courserelid == mId) {
                notice_layout.visibility = View.VISIBLE
                notice_text.text = it.data.content
            }
        }
    }

    /**
     * Re-enables notices; only buyers queued from now on are shown, because earlier ones were
     * cleared while notices were off.
     */
    override fun onOpenMsgBuy() {
        isShowBuyMsg = true

    }

    override fun onAnnounceclose(announceModel: ImStringModel?) {
        announceModel?.let {
            if (it.data.courserelid == mId)
                notice_layout.visibility = View.GONE
        }
    }

    /**
     * The incoming model's data is replaced with a fixed system text before it is shown in the
     * teacher list; onForbidwordsallclose does the same for the closing text.
     */
    override fun onForbidwordsallOpen(openModel: ImStringModel?) {
        openModel?.let {
            if (it.data.courserelid == mId) {
                openModel.data = StringMsgBody("老师已开启全体禁言", "系统消息", "", "")
                zhibo_im_list_view.addMsg(openModel)
            }
        }
    }

    override fun onForbidwordsallclose(closeModel: ImStringModel?) {
        closeModel?.let {
            if (it.data.courserelid == mId) {
                closeModel.data = StringMsgBody("老师已关闭全体禁言", "系统消息", "", "")
                zhibo_im_list_view.addMsg(closeModel)
            }
        }
    }

    /**
     * Reports the recording URL and the given position; the response is not used.
     */
    private fun uploadVideoHistory(timelenth: Long) {
        val request = VideoHistoryRequest()
        request.url = mVideoRecordUrl
        request.timelen = timelenth
        YAApplication.getInstances().getRequest().updateGalleryVideoHistory(request)
            .enqueue(object : CustomCallback("updateGalleryVideoHistory") {
                override fun onResponseSucceed(data: Any) {
                }
            })
    }

    override fun onPause() {
        super.onPause()
        if (PLAYBACK == mStatus) {
        }
    }


    override fun stopConference(): Boolean {

        return false
    }

    /**
     * On return, recorded playback resumes and the control view is set to its playing state to
     * match. Live playback is left as it is.
     */
    override fun onResume() {
        super.onResume()
        if (PLAYBACK == mStatus) {
            vodPlayer?.start()
            playback_controller_view.setPauseState(PlaybackControlView.PlaybackState.StatePlay)
        }
    }


    /**
     * Each observer is registered with true when its player is built and unregistered with false
     * in onDestroy.
     */
    private val playerObserver = ZhiboPlayerObserver(this)
    private val vodPlayerObserver = ZhiboVodPlayerObserver(this)

    /**
     * Tear-down detaches both player observers and stops both players, unregisters EventBus and
     * the IM and network callbacks, and removes every handler what code so no loop runs after the
     * activity is gone. It also resets sIsInZhibo to false.
     */
    override fun onDestroy() {
        player?.apply {
            registerPlayerObserver(playerObserver, false)
            stop()
        }
        vodPlayer?.apply {
            registerPlayerObserver(vodPlayerObserver, false)
            stop()
        }
        EventBus.getDefault().unregister(this)
        countdown_view.stopTiming()
        mHandler.removeMessages(FLAG_HANDLER_REFRESH)
        if (mHandler.hasMessages(VIDEO_TIME_UPLOAD_LOOPER)) {
            mHandler.removeMessages(VIDEO_TIME_UPLOAD_LOOPER)
        }
        mHandler.removeMessages(MSG_WHAT_CODE)
        mHandler.removeMessages(DANMU_1_MSG)
        mHandler.removeMessages(DANMU_2_MSG)
        if (mHandler.hasMessages(FLAG_ALI_LOG)) {
            mHandler.removeMessages(FLAG_ALI_LOG)
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        IMManager.removeITIMMsgReceivedCallback(this)
        NetChangeReceiver.removeNetCallback(this)
        sIsInZhibo = false
        msg1Animator?.cancel()
        msg2Animator?.cancel()
        super.onDestroy()
    }


    /**
     * Back leaves full screen first when the full-screen container is showing; only otherwise is
     * the room left.
     */
    override fun onBackPressed() {
        if (fl__full_screen_container.visibility == View.VISIBLE) {
            ic_close_full.performClick()
        } else {
            leaveZhiboRoom()
        }
    }

    /**
     * Without a network the screen closes at once. Otherwise it waits for the leave request and
     * closes on success and on error alike.
     */
    private fun leaveZhiboRoom() {
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            finish()
            return
        }
        showLoadingDialog()
        YAApplication.getInstances().getRequest().leaveZhiboRoom(mId).enqueue(object : CustomCallback("leaveZhiboRoom") {
            override fun onResponseSucceed(data: Any) {
                hideLoadingDialog()
                finish()
            }

            override fun onErrorMsg(msg: String, code: Int) {
                hideLoadingDialog()
                finish()
            }
        })
    }

    override fun setStatusBarColor() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(false).statusBarColor(R.color.black).init()
    }

    /**
     * isEmpty true shows the recommend, bullet chat and discuss buttons and hides send; false
     * shows only send.
     */
    private fun setBottomView(isEmpty: Boolean) {
        if (isEmpty) {
            fl_course_recommend.visibility = View.VISIBLE
            cb_bullectchat.visibility = View.VISIBLE
            btn_discuss.visibility = View.VISIBLE
            send.visibility = View.GONE
        } else {
            fl_course_recommend.visibility = View.GONE
            cb_bullectchat.visibility = View.GONE
            btn_discuss.visibility = View.GONE
            send.visibility = View.VISIBLE
        }
    }

    /**
     * Plain paging fetch: appends records without rebuilding the chat lists.
     */
    fun getData(timelenstamp: String) {
        getData(timelenstamp, false)
    }

    /**
     * Applies a loaded or updated RoomBean: sets the titles on both control views, takes
     * sublivestatus as mStatus and lays out the screen for that status. Any status other than the
     * four known values closes the screen. It runs after enterZhiboRoom and again after
     * onTeacherEnter.
     */
    fun onRoomBean() {
        mRoomBean?.let {
            zhibo_controller_view.initData(this, it.livename)
            playback_controller_view.initData(this, it.livename)
            mStatus = it.sublivestatus
            // The room tips are added as a system message only on the first call, not on later
            // updates from onTeacherEnter.
            if (addSystemMsg == false) {
                val tipModel = ImModel<StringMsgBody>()
                val stringMsgBody = StringMsgBody(it.tips, "系统提示", "", "")
                tipModel.eventType = "live"
                tipModel.opertype = "system"
                tipModel.data = stringMsgBody
                zhibo_im_list_view.addMsg(tipModel)
                addSystemMsg = true
            }
            when (mStatus) {
                // Not yet started: shows the cover image and a countdown built from livecountdown.
                INIT -> {
                    tv_default.visibility = View.GONE
                    fl_cover.visibility = View.VISIBLE
                    countdown_view.initData(it.livecountdown)
                    Glide.with(this).load(it.url).into(subject_cover)
                }
                // Live: starts the stream from livertmp and shows the teacher and headcount. Any
                // stored announcement is replayed through EventHandler as if it had just arrived.
                // It also applies the pause state and the purchase-notice switch, and requests the
                // log token that starts the heartbeat.
                PROG -> {
                    tv_default.visibility = View.GONE
                    zhibo_teacher_count.visibility = View.VISIBLE
                    ic_video_scale.visibility = View.VISIBLE
                    fl_cover.visibility = View.GONE
                    countdown_view.visibility = View.GONE
                    countdown_view.initTitle("即将开课")
                    initPlayer(it.livertmp)
                    zhibo_teacher_count.text = "${it.username}   ${it.usercount}人上课"
                    if (null != it.announce && !TextUtils.isEmpty(it.announce.toString())) {
                        EventHandler.handlerEvent(it.announce.toString(), this)
                    }

                    if (it.pausestatus == 1) {
                        onLivePause()
                    }
                    isShowBuyMsg = if (it.pushbuymsg == 1) true else false

                    // Repeated onRoomBean calls fetch the token again, but getLogToken posts
                    // FLAG_ALI_LOG only when none is queued, so a single heartbeat loop runs.
                    getLogToken()
                }
                // The recording is still being prepared, so only the cover is shown, under that
                // countdown title.
                PLAYBACKING -> {
                    tv_default.visibility = View.GONE
                    fl_cover.visibility = View.VISIBLE
                    countdown_view.initTitle("回放生成中~")
                    Glide.with(this).load(it.url).into(subject_cover)
                }
                // Recorded: fetches the recording URL and the first event page, and swaps in the
                // playback controls. It starts the 200 ms drain and the 30 s position report, and
                // the hasMessages checks keep a single loop of each.
                PLAYBACK -> {
                    getPlaybackUrl()
                    getData("0")
                    zhibo_controller_view.visibility = View.GONE
                    playback_controller_view.visibility = View.VISIBLE
                    if (!mHandler.hasMessages(FLAG_HANDLER_REFRESH))
                        mHandler.sendEmptyMessage(FLAG_HANDLER_REFRESH)
                    if (!mHandler.hasMessages(VIDEO_TIME_UPLOAD_LOOPER))
                        mHandler.sendEmptyMessageDelayed(VIDEO_TIME_UPLOAD_LOOPER, VIDEO_TIME_UPLOAD_SPENCE)
                    isShowBuyMsg = if (it.pushbuymsg == 1) true else false
                }
                else -> {
                    toast("直播状态异常")
                    finish()
                }
            }
        }
    }

    // 输入框为空时显示底部按钮，否则显示发送按钮
    var myTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        // Runs after each edit while the watcher is attached: an empty field brings the bottom
        // buttons back, and any text shows send.
        override fun afterTextChanged(s: Editable?) {
            if (s != null) {
                setBottomView(s.isEmpty())
            }
        }
    }
    /**
     * Cleared when a fetch returns no records and set again by seekTo. It is passed to the
     * dispatcher on every drain.
     */
    private var hasMoreData = true

    /**
     * Receives each page of records from getData. The refresh loop reads from it by player
     * position, and its load-more listener fetches the next page.
     */
    private val mapContainer = PlayBackMsgDispatcher()
    /**
     * Timestamp of the last record received, used as the start of the next page; "0" fetches from
     * the beginning.
     */
    private var currentLastMsgStamp = "0"


    /**
     * On the first call, builds the recorded player from mVideoRecordUrl with software decoding,
     * registers the observer, starts it and binds it to live_texture in fill mode. Later calls
     * only start it again, so mVideoRecordUrl must be set before the first call.
     */
    fun startToPlay() {
        if (vodPlayer == null) {
            val options = VideoOptions()
            options.hardwareDecode = false
            options.isPlayLongTimeBackground = false
            vodPlayer = PlayerManager.buildVodPlayer(this, mVideoRecordUrl, options)
            vodPlayer?.registerPlayerObserver(vodPlayerObserver, true)
            vodPlayer?.start()
            vodPlayer?.setupRenderView(live_texture, VideoScaleMode.FILL)
        } else {
            vodPlayer?.start()
        }
    }

    /**
     * The course catalog entry supplies both mCourse, which download needs, and the recording URL.
     * Once the URL is set, the position report loop can keep repeating.
     */
    private fun getPlaybackUrl() {
        YAApplication.getInstances().getRequest().getSubjectCatalogInfo(mId).enqueue(object : CustomCallback("getSubjectCatalogInfo") {
            override fun onResponseSucceed(data: Any) {
                mCourse = GsonUtils.fromAny(data, Course::class.java)
                mVideoRecordUrl = mCourse?.recordurl
                startToPlay()
            }
        })
    }

    var currentRecommendCoursePage = 1
    var isFirstGetCourseList = true

    /**
     * Fetches event records starting from the given timestamp. isGettingData pauses the refresh
     * drain until the response or the error arrives.
     */
    fun getData(timelenstamp: String, isSeek: Boolean) {
        isGettingData = true
        YAApplication.getInstances().getRequest().getRecordEventList(mId, timelenstamp).enqueue(object : CustomCallback("getRecordEventList") {
            override fun onErrorMsg(msg: String, code: Int) {
                super.onErrorMsg(msg, code)
                isGettingData = false
                hideLoadingDialog()
            }

            override fun onResponseSucceed(data: Any) {
                hideLoadingDialog()
                val bean = GsonUtils.fromAny(data, ZhiboRecordBean::class.java)
                // pausestatus 0 hides the pause overlay; any other value shows it.
                if (bean.pausestatus == 0) {
                    user_leave.visibility = View.GONE
                } else {
                    user_leave.setImageResource(R.mipmap.ic_zhibo_notice_pause)
                    user_leave.visibility = View.VISIBLE
                }

                // A non-empty page is appended, and its last record's timelenstamp becomes the
                // start of the next page: records stamped 0, 40 and 120 make currentLastMsgStamp
                // "120". The page's events are replayed at once through EventHandler.
                if (bean.records != null && bean.records.size > 0) {
                    mapContainer.addAll(bean.records)
                    if (bean.records != null && bean.records.size > 0) {
                        currentLastMsgStamp = "" + bean.records.get(bean.records.size - 1).get("timelenstamp").asInt
                        if (bean.events != null && bean.events.size > 0) {
                            for (event in bean.events) {
                                EventHandler.handlerEvent(event.toString(), this@ZhiboActivity)
                            }
                        }
                    }
                    // After a seek, the chat lists are rebuilt from the dispatcher's records for
                    // the target time. Only "live" records with opertype "groupmsg" or "recommend"
                    // are kept, parsed as text messages or as course recommendations; all other
                    // records are skipped.
                    if (isSeek) {
                        val msgList = mutableListOf<ImModel<*>>()
                        val dataBySeek = mapContainer.getDataBySeek(timelenstamp.toLong())
                        dataBySeek!!.forEach { msg ->
                            val eventType = msg.get("eventtype").asString
                            val operateType = msg.get("opertype").asString
                            if (!TextUtils.isEmpty(eventType)) {

                                Logger.i("eventType--->" + eventType)
                                Logger.i("operType--->" + operateType)
                                when (eventType) {
                                    "live" -> {
                                        if (!TextUtils.isEmpty(operateType) && operateType == "groupmsg") {
                                            msgList.add(GsonUtils.fromJson(msg.toString(), ImStringModel::class.java))
                                        } else if (!TextUtils.isEmpty(operateType) && operateType == "recommend") {
                                            msgList.add(GsonUtils.fromJson(msg.toString(), RecommendCourseModel::class.java))
                                        }
                                    }
                                }
                            }
                        }
                        Logger.i("msgList--->" + msgList.size)
                        list_discuss.refreshData(msgList)
                        zhibo_im_list_view.refreshTeacherData(msgList)
                    }
                } else {
                    // An empty page ends paging: the next start stays at the requested timestamp
                    // and hasMoreData turns false.
                    currentLastMsgStamp = timelenstamp
                    hasMoreData = false
                }
                // Reached only on success; onErrorMsg also clears the flag, so a failed fetch does
                // not stop the drain for good.
                isGettingData = false
            }
        })
    }

    /**
     * Loads the given page of recommended courses; RecommendCourseCallback receives the result for
     * that page.
     */
    fun getZhiboRecommendCourse(pageIndex: Int) {
        YAApplication.getInstances().getRequest().getRecommendCourseList(mId, pageIndex).enqueue(
            RecommendCourseCallback(this, pageIndex, "getRecommendCourseList")
        )
    }

    private fun getZhiboRecommendCourse() {
        getZhiboRecommendCourse(1)
    }

    /**
     * Creates an order for the subject with an empty extra list, then opens the payment dialog for
     * the new order id.
     */
    fun addOrderSubject(id: String) {
        val t = OrderRequest(id, mutableListOf())
        YAApplication.getInstances().getRequest().addOrderSubject(t).enqueue(object : CustomCallback("addOrderSubject") {
            override fun onResponseSucceed(data: Any) {
                val order = GsonUtils.fromAny(data, SubjectOrder::class.java)
                PaymentAlert(this@ZhiboActivity, order.id, false).show()
            }
        })
    }

    /**
     * Free enrollment stores the order id in UserManager and posts event 1027. onEventMessage then
     * closes the course panels and opens the address screen for that order.
     */
    fun relatefreesubjectorder(id: String) {
        YAApplication.getInstances().getRequest().relatefreesubjectorder(id).enqueue(object : CustomCallback("relatefreesubjectorder") {
            override fun onResponseSucceed(data: Any) {
                UserManager.currentOrderId = GsonUtils.fromAny(data, SubjectOrder::class.java).id
                toast("报名成功")
                EventBus.getDefault().post(Events(1027))
            }
        })
    }

    /**
     * Shows the loading dialog before the detail request; CourseDetailCallback receives the
     * result.
     */
    fun getCourseDetail(detailId: String) {
        showLoadingDialog()
        YAApplication.getInstances().getRequest().getSubjectinfo(detailId).enqueue(CourseDetailCallback(this, "getSubjectinfo"))
    }

    /**
     * Fills the bundle view with the subject and rule lists from the response.
     */
    fun getUnionenrollinfo(id: String) {
        YAApplication.getInstances().getRequest().getUnionenrollinfo(id).enqueue(object : CustomCallback("getUnionenrollinfo") {
            override fun onResponseSucceed(data: Any) {
                val bean = GsonUtils.fromAny(data, LianbaoResponse::class.java)
                multipleapplyView.setSubjectList(bean.subjectcatepagelist)
                multipleapplyView.setRulepagelist(bean.rulepagelist)
            }
        })
    }

    /**
     * The live player uses low-latency buffering and software decoding. It is built only once;
     * when it already exists, the call restarts it through onRefreshStream and videoPath is not
     * used.
     */
    private fun initPlayer(videoPath: String) {
        if (player == null) {
            val options = VideoOptions()
            options.hardwareDecode = false
            options.isPlayLongTimeBackground = false
            options.bufferStrategy = VideoBufferStrategy.LOW_LATENCY
            player = PlayerManager.buildLivePlayer(this, videoPath, options)
            player?.registerPlayerObserver(playerObserver, true)
            player?.start()
            player?.setupRenderView(live_texture, VideoScaleMode.FILL)
        } else {
            onRefreshStream()
        }
    }

    /**
     * Marks the study status as sent before the request; success and error are both ignored.
     */
    fun usercoursestudystatus() {
        isUpdateStudyStatus = true
        YAApplication.getInstances().getRequest().usercoursestudystatus(mId).enqueue(object : CustomCallback("usercoursestudystatus") {
            override fun onResponseSucceed(data: Any) {
            }

            override fun onErrorMsg(msg: String, code: Int) {

            }
        })
    }

    override fun startStream() {
    }

    override fun onRefreshStream() {
        player?.start()
    }

    /**
     * Loads the room state. On success onRoomBean lays out the screen; on error only the loading
     * dialog is hidden.
     */
    fun enterZhiboRoom() {
        showLoadingDialog()
        mId.let {
            YAApplication.getInstances().getRequest().enterZhiboRoom(it).enqueue(object : CustomCallback("enterZhiboRoom") {
                override fun onResponseSucceed(data: Any) {
                    hideLoadingDialog()
                    mRoomBean = GsonUtils.fromAny(data, RoomBean::class.java)
                    onRoomBean()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    hideLoadingDialog()
                }
            })
        }
    }

    /**
     * Set in onCreate from the ID extra, and used as the course id in every request and message
     * filter.
     */
    protected lateinit var mId: String
    var mSubjectId: String? = null
    private var logClient: LOGClient? = null
    /**
     * Read from resources on first use, when setupSLSClient builds the client.
     */
    private val endpoint by lazy { getString(R.string.log_endpoint) } // 阿里云日志服务平台地址
    private var project = "sample-project"
    private var logStore = "postgraduate-student"
    /**
     * Filled from the log token response; mAliLogIp is sent with every heartbeat log.
     */
    private var mAliLogAk: String? = ""
    private var mAliLogSk: String? = ""
    private var mAliLogIp: String? = ""
    var mRoomBean: RoomBean? = null

    /**
     * Keep-screen-on is set before super.onCreate and cleared in onDestroy. Without a token the
     * login screen is started, but set-up here continues. An empty or missing "url" extra means a
     * live room; otherwise playback starts from the URL directly.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zhibo_opencourse)
        mId = intent.getStringExtra(ID).toString()
        mSubjectId = intent.getStringExtra(SUBJECT_ID)
        mVideoRecordUrl = intent.getStringExtra("url")
        EventBus.getDefault().register(this)
        IMManager.loginTIM()
        if (UserManager.token.isNullOrEmpty()) {
            WXLoginActivity.startActivity(this)
        }

        initView()
        initListener()

        // 不传录播链接为直播
        if (mVideoRecordUrl.isNullOrEmpty()) {
            enterZhiboRoom()
        } else {
            // Mirrors the PLAYBACK branch of onRoomBean, but the URL is already known, so no room
            // or catalog request is made and mCourse stays null.
            mStatus = PLAYBACK
            startToPlay()
            getData("0")
            zhibo_controller_view.visibility = View.GONE
            playback_controller_view.visibility = View.VISIBLE
            if (!mHandler.hasMessages(FLAG_HANDLER_REFRESH))
                mHandler.sendEmptyMessage(FLAG_HANDLER_REFRESH)
            if (!mHandler.hasMessages(VIDEO_TIME_UPLOAD_LOOPER))
                mHandler.sendEmptyMessageDelayed(VIDEO_TIME_UPLOAD_LOOPER, VIDEO_TIME_UPLOAD_SPENCE)
            hideLoadingDialog()
        }

        // Page 1 of recommendations is loaded at start in both modes.
        getZhiboRecommendCourse(1)

        tvMyName.text = "${UserManager.user?.username}正在学习"
        startNameAnimation()
    }

    private var addSystemMsg = false


    /**
     * The name slides linearly from its own width beyond the left edge to the screen width over 30
     * s, after cancelling any slide already running. MSG_WHAT_CODE, due when the slide ends, moves
     * the name to a new height and starts it again.
     */
    private fun startNameAnimation() {
        if (nameValueAnimator != null) {
            nameValueAnimator?.cancel()
        }
        // Uses the measured width at start time, which is 0 before the first layout pass, as in
        // the call from onCreate.
        nameValueAnimator = ValueAnimator.ofFloat(-tvMyName.measuredWidth.toFloat(), CommonUtils.getScreenWidth().toFloat())
        nameValueAnimator?.duration = NAME_MOVE_DURATION
        nameValueAnimator?.interpolator = LinearInterpolator()
        nameValueAnimator?.addUpdateListener {
            tvMyName.translationX = it.animatedValue as Float
        }
        nameValueAnimator?.start()
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_CODE, NAME_MOVE_DURATION)
    }

    private var mCourse: Course? = null
    private var mVideoRecordUrl: String? = null

    /**
     * Both control views get an empty title until onRoomBean supplies the live name. The loading
     * animation starts at once and sIsInZhibo marks the screen as open. Outside Wi-Fi,
     * onNetWorkMethodChange(false) shows the mobile-data toast; mStatus is still INIT here, so no
     * player is restarted.
     */
    private fun initView() {
        notice_text.isSelected = true
        zhibo_controller_view.initData(this, "")
        playback_controller_view.initData(this, "")
        mImageWidth = CommonUtils.getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.common_padding) * 2 //图片的显示宽度
        zhibo_controller_view.setZhiboControlViewShowCallback(this)
        video_caching.setImageResource(R.drawable.zhibo_loading_animation)
        animationDrawable = video_caching.drawable as AnimationDrawable?
        animationDrawable?.start()
        zhibo_im_list_view.initAdapter(this)
        list_discuss.initAdapter(this)
        sIsInZhibo = true
        if (!NetWorkUtil.isInWifiNetWork(this))
            onNetWorkMethodChange(false)
    }

    var mCurrentTryTime = 0
    val MAX_TRY_TIME = 2
    /**
     * Registers every clickable view with onClick, adds the IM and network callbacks that
     * onDestroy removes, and sets the dispatcher's load-more hook.
     */
    private fun initListener() {
        notice_layout.setOnClickListener(this)
        send.setOnClickListener(this)
        ic_video_scale.setOnClickListener(this)
        iv_close_discuss.setOnClickListener(this)
        btn_discuss.setOnClickListener(this)
        course_recommend_btn.setOnClickListener(this)
        courselist_close.setOnClickListener(this)
        detail_close.setOnClickListener(this)
        detail_close_lianbao.setOnClickListener(this)
        bullet_chat.setOnClickListener(this)
        opencourse_discuss_layout.setOnClickListener(this)
        ic_close_full.setOnClickListener(this)
        refresh_stream.setOnClickListener(this)
        btnAdvisory.setOnClickListener(this)
        btnBuy.setOnClickListener(this)
        IMManager.addITIMMsgReceivedCallback(this)
        NetChangeReceiver.addNetCallback(this)
        // Checking the box hides the bullet chat; unchecking it shows the bullet chat again.
        cb_bullectchat.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                bullet_chat.visibility = View.GONE
            } else {
                bullet_chat.visibility = View.VISIBLE
            }
        }
        send_edt.addTextChangedListener(myTextWatcher)

        // Each load-more request starts at the last timestamp received.
        mapContainer.setOnLoadMoreDataListener(object : PlayBackMsgDispatcher.OnLoadMoreDataListener {
            override fun onLoadMoreMsg() {
                getData(currentLastMsgStamp)
                Logger.i("onLoadMoreMsg->$currentLastMsgStamp")
            }
        })

        mRecyclerViewCourseInfo.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerViewCourseInfo.adapter = subjectIntroduceAdapter
    }

    /**
     * Supplies the course introduction items shown in mRecyclerViewCourseInfo.
     */
    val subjectIntroduceAdapter = SubjectIntroduceAdapter()

    //region 埋点数据上报相关
    private fun getLogToken() {
        // Fetches the log keys and IP. On success it builds the log client and posts the first
        // heartbeat at once, unless a FLAG_ALI_LOG message is already queued.
        YAApplication.getInstances().getRequest().getPlatFormLogToken().enqueue(object : CustomCallback("platformlogtoken") {
            override fun onResponseSucceed(data: Any) {
                val bean = GsonUtils.fromAny(data, LogTokenBean::class.java)
                mAliLogAk = bean.accesskeyid
                mAliLogSk = bean.accesskeysecret
                mAliLogIp = bean.ip
                setupSLSClient(mAliLogAk!!, mAliLogSk!!)
                if (!mHandler.hasMessages(FLAG_ALI_LOG)) mHandler.sendEmptyMessage(FLAG_ALI_LOG) // 首次上报
            }
        })
    }

    /**
     * 初始化 SLS client
     *
     * @param ak //阿里云账号Access Key ID
     * @param sk //阿里云账号Access Key Secret
     */
    private fun setupSLSClient(ak: String, sk: String) {
        // Called on every successful token response; each call replaces logClient with one built
        // from the new keys and the endpoint resource.
        val provider = PlainTextAKSKCredentialProvider(ak, sk)
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时
        conf.socketTimeout = 15 * 1000 // socket超时
        conf.maxConcurrentRequest = 5 // 最大并发请求数
        conf.maxErrorRetry = 2 // 失败后最大重试次数
        conf.cachable = false
        conf.connectType = ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI

        // 打开debug开关
        SLSLog.enableLog()
        logClient = LOGClient(applicationContext, endpoint, provider, conf)

    }

    /**
     * 上报log到sls
     */
    private fun asyncUploadLog() {
        // Builds one heartbeat log per call with the course id, user, token, client version, IP
        // and the current time, both formatted and in milliseconds. Until setupSLSClient has run,
        // logClient is null and nothing is posted.
        var logGroup: LogGroup? = null
        // Mode OFFICIAL logs under topic "business"; any other mode logs under "test_business".
        if (PreferencesStorageUtil.serverMode == PreferencesStorageUtil.ServerMode.OFFICIAL) {
            logGroup = LogGroup("business", mAliLogIp)
        } else {
            logGroup = LogGroup("test_business", mAliLogIp)
        }
        val log = Log()
        log.PutContent("productcate", "mfparents")
        log.PutContent("action", "livekeepalive")
        log.PutContent("actionname", "直播心跳")
        log.PutContent("businesstype", "1914")
        log.PutContent("clientversion", YAApplication.getSVersion())
        log.PutContent("ip", mAliLogIp)
        log.PutContent("logform", "common")
        log.PutContent("courseid", mId)
        log.PutContent("operdatetime", TimeUtils.getAliDateStr(System.currentTimeMillis()))
        log.PutContent("operdatetimestamp", System.currentTimeMillis().toString() + "")
        log.PutContent("type", "access")
        log.PutContent("useragent", YAApplication.getUser_agent())
        log.PutContent("useragentname", "android")
        log.PutContent("userid", UserManager.user?.id)
        log.PutContent("username", UserManager.user?.username)
        log.PutContent("token", UserManager.token)

        logGroup.PutLog(log)

        try {
            val request = PostLogRequest(project, logStore, logGroup)
            //接口调用方式为异步调用
            logClient?.asyncPostLog(request, AsyncUploadLogCallback())
        } catch (e: LogException) {
            e.printStackTrace()
        }
    }
    //endregion


    companion object {
        /**
         * Heartbeat interval, 60 s.
         */
        private const val ALI_LOG_TIME_SPENCE = 60 * 1000L
        /**
         * What codes for freeing the two notice slots. Every what code in this object must differ
         * from the others, because one handler serves them all.
         */
        const val DANMU_1_MSG = 1234
        const val DANMU_2_MSG = 1235
        /**
         * How long a purchase notice stays in its slot, 3 s.
         */
        const val DANMU_MSG_TIME = 3000L
        private const val FLAG_ALI_LOG = 10011
        const val FLAG_HANDLER_REFRESH = 1001
        const val ID = "id"
        /**
         * Status strings that onRoomBean compares with RoomBean.sublivestatus.
         */
        const val INIT = "init"
        private const val MSG_WHAT_CODE = 6555
        /**
         * Length of one watermark slide, 30 s, which is also the delay before the name moves.
         */
        private const val NAME_MOVE_DURATION = 30000L
        const val PLAYBACK = "playback"
        const val PLAYBACKING = "playbacking"
        const val PROG = "prog"
        /**
         * Interval of the playback drain, 200 ms.
         */
        const val PROGRESS_REFRESH_STEP = 200L
        const val SUBJECT_ID = "subject_id"
        const val VIDEO_TIME_UPLOAD_LOOPER = 10010
        /**
         * Interval of the position report, 30 s.
         */
        const val VIDEO_TIME_UPLOAD_SPENCE = 30 * 1000L
        /**
         * True from initView until onDestroy of this screen.
         */
        var sIsInZhibo = false

        //跳转方法
        fun startActivity(context: Context, id: String, subjectId: String, url: String? = "") {
            // A null or empty url, which is the default, opens the live room; a non-empty url
            // plays the recording.
            val intent = Intent(context, ZhiboActivity::class.java)
            intent.putExtra(ID, id)
            intent.putExtra(SUBJECT_ID, subjectId)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    /**
     * True while a getData page request is pending; the refresh drain skips its work meanwhile.
     */
    private var isGettingData = false

    //region 购买消息效果
    private val buyMsgList = mutableListOf<ImUser>()
    /**
     * Null users are ignored; each other buyer is queued and display is tried at once.
     */
    private fun setBuyMsg(newBuyMsg: ImUser?) {
        if (newBuyMsg == null) {
            return
        }
        buyMsgList.add(newBuyMsg)
        showBuyMsg()
    }

    private fun showBuyMsg() {
        // When notices are off or the queue is empty, the queue is cleared, so buyers arriving
        // while notices are disabled are dropped rather than shown later.
        if (buyMsgList.isNullOrEmpty() || !isShowBuyMsg) {
            buyMsgList.clear()
            return
        }
        // The queue head goes to the first free slot of two and leaves the queue; if both are busy
        // it waits. After DANMU_MSG_TIME (3 s) the slot's message frees it and calls back here for
        // the next one.
        val userModel = buyMsgList[0]
        if (!buymsgView1.used) {
            removerBuymsg()
            buymsgView1.addBuyMsg(userModel)
            buymsgView1.visibility = View.VISIBLE
            mHandler.sendEmptyMessageDelayed(DANMU_1_MSG, DANMU_MSG_TIME)
            translationView1()
        } else if (!buymsgView2.used) {
            removerBuymsg()
            buymsgView2.addBuyMsg(userModel)
            buymsgView2.visibility = View.VISIBLE
            mHandler.sendEmptyMessageDelayed(DANMU_2_MSG, DANMU_MSG_TIME)
            translationView2()
        }
    }

    /**
     * Removes the head of the queue once it has been placed in a slot; an empty queue is left as
     * it is.
     */
    @Synchronized
    private fun removerBuymsg() {
        if (!buyMsgList.isNullOrEmpty()) {
            buyMsgList.removeAt(0)
        }
    }

    private var msg1Animator: ValueAnimator? = null
    private var msg2Animator: ValueAnimator? = null
    /**
     * Slides slot 1 from -500 px to 16 dp in 800 ms, cancelling any previous slide first;
     * translationView2 does the same for slot 2.
     */
    private fun translationView1() {
        if (msg1Animator != null) {
            msg1Animator!!.cancel()
        }
        msg1Animator = ValueAnimator.ofFloat(-500.toFloat(), CommonUtils.dp2px(16f).toFloat())
        msg1Animator?.setDuration(800)
        msg1Animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val animatedValue = animation.animatedValue as Float
                buymsgView1?.translationX = (animatedValue)
            }
        })
        msg1Animator?.start()
    }

    private fun translationView2() {
        if (msg2Animator != null) {
            msg2Animator!!.cancel()
        }
        msg2Animator = ValueAnimator.ofFloat(-500.toFloat(), CommonUtils.dp2px(16f).toFloat())
        msg2Animator?.setDuration(800)
        msg2Animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val animatedValue = animation.animatedValue as Float
                buymsgView2?.translationX = (animatedValue)
            }
        })
        msg2Animator?.start()
    }

    /**
     * Sent only while the room is live; in any other state nothing is requested.
     */
    private fun recommendbuymsg() {
        if (PROG != mStatus)
            return
        mId.let {
            YAApplication.getInstances().getRequest().recommendbuymsg(it).enqueue(RecommendBuyMsgCallback(""))
        }
    }
    //endregion



    override fun courseClick(courseBody: SubjectBean) {
        // Opening a recommended course loads its detail, then sends the recommend notice.
        getCourseDetail(courseBody.detailid!!)

        recommendbuymsg()
    }

    /**
     * Claims the coupon for its course and shows the success dialog; failures are left to
     * CustomCallback.
     */
    override fun couponClick(couponBody: CouponBody) {
        YAApplication.getInstances().getRequest().recvcoupon(couponBody.couponid, couponBody.courserelid).enqueue(object : CustomCallback("recvcoupon") {
            override fun onResponseSucceed(data: Any) {
                CouponSuccessAlert(this@ZhiboActivity).show()
            }
        })
    }

    /**
     * Event 1027, posted by relatefreesubjectorder, closes the three course panels and opens the
     * address screen when an order id is stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(events: Events) {
        when (events.code) {
            1027 -> {
                course_list_layout.visibility = View.GONE
                course_detail_layout.visibility = View.GONE
                lianbao_layout.visibility = View.GONE
                UserManager.currentOrderId?.let {
                    AddressActivity.startActivity(this, it)
                }
            }
        }
    }

    override fun changeUserStateRtc(isRtc: Boolean) {

    }

    override fun onMessageRtcInvite(rtcInviteModel: RtcInviteModel?) {

    }

    override fun onMessageRtcConfim(rtcInviteModel: RtcInviteModel?) {

    }

    override fun onMessageRtcCancel(rtcInviteModel: RtcInviteModel?) {

    }

    override fun onMessageRtcStart(rtcStartModel: RtcStartModel?) {

    }

    override fun onMessageUserOut(userCountModel: UserCountModel?) {

    }

    override fun onMessageRtcStop() {

    }

    override fun onMessageGalleryOperate(galleryBody: GalleryBody?, operateType: Int) {

    }

    override fun onMessageNewUser(userCountModel: UserCountModel?) {

    }

}
