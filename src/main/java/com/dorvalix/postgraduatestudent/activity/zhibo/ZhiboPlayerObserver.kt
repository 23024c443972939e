/*
 * Receives live player events and drives ZhiboActivity's buffering indicator and retry logic
 * through state stored on the activity. Buffering start shows an animated video_caching image that
 * buffering end hides and stops. Errors hide it and schedule a delayed retry on mHandler while
 * mCurrentTryTime is below MAX_TRY_TIME, and onPrepared resets that counter.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView

import com.netease.neliveplayer.playerkit.sdk.LivePlayerObserver
import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo
import com.netease.neliveplayer.playerkit.sdk.model.StateInfo
import com.netease.neliveplayer.sdk.NELivePlayer
import com.dorvalix.postgraduatestudent.R

class ZhiboPlayerObserver(val activity: ZhiboActivity) : LivePlayerObserver {
    /**
     * 播放器错误回调，未超过最大重试次数时延迟刷新，否则提示手动刷新
     *
     * @param code
     * 错误码
     * @param extra
     * 附加信息
     */
    override fun onError(code: Int, extra: Int) {
        // Hidden first so an indicator left by an unfinished buffering start does not linger
        // during the retry wait.
        activity.findViewById<ImageView>(R.id.video_caching).visibility =
            View.GONE
        // With MAX_TRY_TIME of, say, 3, errors at counts 0, 1 and 2 each post a retry after 4000
        // ms, and the fourth error only shows the manual-refresh toast.
        if (activity.mCurrentTryTime < activity.MAX_TRY_TIME) activity.mHandler.postDelayed(
            ZhiboActivityPlayerObserverOnErrorRunnable(this), 4000)
        else
            activity.toast("网络不好，请手动刷新")
        // Incremented on every error, including errors past the limit, so only onPrepared brings
        // retries back.
        activity.mCurrentTryTime++
    }

    /**
     * 视频缓冲事件
     * 目前包括BUFFERING_START 即开始缓冲，BUFFERING_END 即缓冲结束
     */
    override fun onBufferingStart() {
        activity.findViewById<ImageView>(R.id.video_caching).visibility = View.VISIBLE
        //播放2d盒子开始动画
        activity.findViewById<ImageView>(R.id.video_caching).setImageResource(R.drawable.zhibo_loading_animation)
        // Kept on the activity so onBufferingEnd stops this same animation; the cast expects the
        // resource set just above to be an animation drawable.
        activity.animationDrawable = activity.findViewById<ImageView>(R.id.video_caching).drawable as AnimationDrawable
        if(activity.animationDrawable != null){
            activity.animationDrawable!!.start()
        }
    }

    /**
     * When no drawable has been stored on the activity, only the image is hidden.
     */
    override fun onBufferingEnd() {
        activity.findViewById<ImageView>(R.id.video_caching).visibility = View.GONE
        //停止播放2d盒子开始动画
        if(activity.animationDrawable != null){
            activity.animationDrawable!!.stop()
        }
    }
    /**
     * 播放器状态变化回调
     *
     * @param stateInfo {@link StateInfo}
     */
    override fun onStateChanged(stateInfo: StateInfo?) {
        if (stateInfo != null) {
            // Only cause code -10103 shows a toast; a null stateInfo and every other cause are
            // ignored.
            if (stateInfo.causeCode == -10103) activity.toast("网络已断开")
        }
    }

    /**
     * 音频裸数据回调
     *
     * @param audioRawData [NELivePlayer.NEAudioRawData]
     */
    override fun onAudioFrameFilter(audioRawData: NELivePlayer.NEAudioRawData) {
    }

    /**
     * 视频裸数据回调
     *
     * @param videoRawData [NELivePlayer.NEVideoRawData]
     */
    override fun onVideoFrameFilter(videoRawData: NELivePlayer.NEVideoRawData) {
    }

    /**
     * 硬解解码器打开,解码器类型(仅针对视频硬解)
     */
    override fun onHardwareDecoderOpen() {

    }

    /**
     * 播放器缓冲过程回调
     *
     * @param percent 缓冲百分比
     */
    override fun onBuffering(percent: Int) {
    }

    /**
     * 播放器http响应头回调，如http code 302、404
     * @param code http response code
     * @param header http header
     */
    override fun onHttpResponseInfo(code: Int, header: String) {

    }

    /**
     * 首帧视频显示回调
     */
    override fun onFirstVideoRendered() {
    }

    /**
     * 首帧音频播放
     */
    override fun onFirstAudioRendered() {
    }
    /**
     * 资源准备就绪回调
     *
     * @param info [MediaInfo]
     */
    override fun onPrepared(info: MediaInfo) {
        // A successful prepare restores the full retry budget for later errors.
        activity.mCurrentTryTime = 0
    }

    override fun onPreparing() {
    }
}
