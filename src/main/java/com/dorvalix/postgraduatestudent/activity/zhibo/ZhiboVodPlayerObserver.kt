/*
 * Receives VOD player events and mirrors them onto ZhiboActivity. Buffering shows or hides an
 * animated indicator, progress updates the playback control bar, and errors hide the indicator and
 * schedule ZhiboActivityVodPlayerObserverOnErrorRunnable on the activity's handler until
 * mCurrentTryTime reaches MAX_TRY_TIME. The retry counter and the animation drawable live on the
 * activity, so onPrepared and onBufferingEnd act on state set by the other callbacks. Progress
 * past 60% of a known duration also reports study status.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.netease.neliveplayer.playerkit.sdk.VodPlayerObserver
import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo
import com.netease.neliveplayer.playerkit.sdk.model.StateInfo
import com.netease.neliveplayer.sdk.NELivePlayer
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.zhibo.view.PlaybackControlView
import com.dorvalix.postgraduatestudent.alert.SubjectCommentAlert

class ZhiboVodPlayerObserver(val activity: ZhiboActivity) : VodPlayerObserver{

    override fun onPrepared(mediaInfo: MediaInfo?) {
        // Resetting here gives each successfully prepared source the full retry budget again.
        activity.mCurrentTryTime = 0
        this.activity.findViewById<TextView>(R.id.tv_default).visibility = View.GONE
    }

    override fun onPreparing() {
    }

    override fun onFirstVideoRendered() {

    }


    override fun onFirstAudioRendered() {

    }

    /**
     * 视频缓冲事件
     * 目前包括BUFFERING_START 即开始缓冲，BUFFERING_END 即缓冲结束
     */
    override fun onBufferingStart() {
        activity.findViewById<ImageView>(R.id.video_caching).visibility = View.VISIBLE
        //播放2d盒子开始动画
        activity.findViewById<ImageView>(R.id.video_caching).setImageResource(R.drawable.zhibo_loading_animation)
        // Stored on the activity so onBufferingEnd can stop this same animation.
        activity.animationDrawable = activity.findViewById<ImageView>(R.id.video_caching).drawable as AnimationDrawable
        if(activity.animationDrawable != null){
            activity.animationDrawable!!.start()
        }
    }

    override fun onBufferingEnd() {
        activity.findViewById<ImageView>(R.id.video_caching).visibility = View.GONE
        //停止播放2d盒子开始动画
        if(activity.animationDrawable != null){
            activity.animationDrawable!!.stop()
        }
    }
    override fun onVideoFrameFilter(videoRawData: NELivePlayer.NEVideoRawData?) {
    }

    override fun onAudioFrameFilter(audioRawData: NELivePlayer.NEAudioRawData?) {
    }

    // 更新进度条与时间；播放超过60%时上报学习状态并弹出课程评价
    override fun onCurrentPlayProgress(currentPosition: Long, duration: Long, percent: Float, cachedPosition: Long) {
        if (duration > 0L){
            // Per-mille position for the bar: 30000 ms of 120000 ms gives 1000*30000/120000 = 250,
            // and the duration guard above avoids dividing by zero.
            val position = (1000 * currentPosition / duration).toInt()
            activity.findViewById<PlaybackControlView>(R.id.playback_controller_view).setProgressBarPosition(position)
        }
        // The time labels update even when duration is 0 or negative, unlike the progress bar.
        activity.findViewById<PlaybackControlView>(R.id.playback_controller_view).updateTime(currentPosition)
        activity.findViewById<PlaybackControlView>(R.id.playback_controller_view).updateTotalTime(duration)
        // Past 60% of a known duration, study status is reported, and the comment alert opens only
        // when there is a subject id.
        if (duration > 0L && currentPosition.toFloat()/duration > 0.6f && !activity.isUpdateStudyStatus){
            activity.usercoursestudystatus()
            if (activity.mSubjectId!=null){
                val alert = SubjectCommentAlert(activity,activity.mSubjectId!!)
                alert.show()
            }
        }
    }

    override fun onCompletion() {
    }

    /**
     * 缓冲百分比回调
     *
     * @param percent 缓冲百分比
     */
    override fun onBuffering(percent: Int) {

    }

    override fun onSeekCompleted() {
    }

    /**
     * 播放出错回调，未超过最大重试次数时延迟刷新，否则提示手动刷新
     *
     * @param code 错误码
     */
    override fun onError(code: Int, extra: Int) {
        activity.findViewById<ImageView>(R.id.video_caching).visibility = View.GONE
        // The posted runnable calls activity.onRefresh after 4000 ms; once the limit is reached
        // only the manual-refresh toast is shown.
        if (activity.mCurrentTryTime < activity.MAX_TRY_TIME) activity.mHandler.postDelayed(
            ZhiboActivityVodPlayerObserverOnErrorRunnable(this), 4000)
        else
            activity.toast("网络不好，请手动刷新")
        // Counted after the check and also past the limit; only onPrepared resets it.
        activity.mCurrentTryTime++
    }

    /**
     * 播放器http响应头回调，如http code 302、404
     *
     * @param code   http response code
     * @param header http header
     */
    override fun onHttpResponseInfo(code: Int, header: String?) {
    }

    override fun onStateChanged(stateInfo: StateInfo?) {
        if (stateInfo != null) {
            // Only cause code -10103 triggers a toast; a null stateInfo and all other causes are
            // ignored.
            if (stateInfo.causeCode == -10103) activity.toast("网络已断开")
        }
    }

    override fun onDecryption(ret: Int) {
    }

    override fun onHardwareDecoderOpen() {
    }

    /**
     * 当播放过程中出现音频和视频不同步的时候回调
     */
    override fun onAudioVideoUnsync() {
    }

    override fun onNetStateBad() {
        // Shown on every bad-network report, with no throttling here.
        activity.toast("网络状态较差")
    }

}
