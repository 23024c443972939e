/*
 * Actions a playback screen exposes to its controls: rotation, speed change, play and pause,
 * seeking to a position and reading the duration, plus refresh, finish, download and share.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.impl;

public interface IPlaybackIns {
    /**
     * 视屏旋转
     */
    void onRotate(boolean needRotate);

    void onSpeedChange(float speed);

    /**
     * 刷新当前页面
     */
    void onRefresh();

    void onFinish();

    /**
     * 视屏下载
     */
    void download();

    void onShare();

    void onVideoPlay();

    void onVideoPause();

    void seekTo(int position);

    long getDuration();

}
