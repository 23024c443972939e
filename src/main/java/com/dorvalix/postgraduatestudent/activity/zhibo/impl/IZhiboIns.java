/*
 * Operations a live-room screen offers to its parts: starting and refreshing the stream,
 * message-send hooks, sharing, finishing, RTC user state and toasts.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.impl;

public interface IZhiboIns {

    void startStream();

    void onSendMsgBegin();

    void onSendMsgEnd();

    void onShare();

    void onFinish();

    void changeUserStateRtc(boolean isShow);

    boolean stopConference();

    void onRefreshStream();

    void showToast(String tip);

}
