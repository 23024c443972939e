/*
 * Receiver contract for decoded live-room messages: EventHandler calls one method per recognised
 * operation, passing either the model decoded from that message or no argument for operations that
 * carry no payload. Implementations decide how the room reacts; the calls arrive in whatever order
 * the messages do.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.impl;

import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.CouponModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.GalleryBody;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.ImStringModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.MsgBuyModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.RecommendCourseModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.RtcInviteModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.RtcStartModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.TeacherEnterModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.UserCountModel;

public interface EventExecuter {

    void  onMessageNewStr(ImStringModel imStringModel);

    void onTeacherEnter(TeacherEnterModel teacherEnterModel);

    void onMessageNewUser(UserCountModel userCountModel);

    void onMessageUserOut(UserCountModel userCountModel);

    /**
     * Only the BaseMessageEntity overload of EventHandler calls this, for the "usercount"
     * operation.
     */
    void onMessageUserCount(UserCountModel userCountModel);

    /**
     * status is one of the GalleryOperateType constants for open, close, pause or seek. The body
     * may be null when the raw message carried no data object.
     */
    void onMessageGalleryOperate(GalleryBody galleryBody, int status);

    void onTeacherLeave();

    /**
     * EventHandler calls this only from its BaseMessageEntity overload, for "errorstop".
     */
    void onTeacherErrorLeave();

    void onMessageRtcInvite(RtcInviteModel rtcInviteModel);

    void onMessageRtcCancel(RtcInviteModel rtcInviteModel);

    void onMessageRtcConfim(RtcInviteModel rtcInviteModel);

    void onMessageRtcStart(RtcStartModel rtcStartModel);

    void onMessageRtcStop();

    void onAnnounceOpen(ImStringModel imStringModel);

    void onAnnounceclose(ImStringModel imStringModel);

    void onForbidwordsallOpen(ImStringModel imStringModel);

    void onForbidwordsallclose(ImStringModel imStringModel);

    void onLiveEnd();

    void onLivePause();

    void onLiveResume();

    void onLiveRestart();

    void onMsgBuy(MsgBuyModel msgBuyModel);

    void onOpenMsgBuy();

    void onCloseMsgBuy();

    void onCouponrecvmsg(MsgBuyModel msgBuyModel);

    void onPushCoupon(CouponModel couponModel);

    void onRecommendCourse(RecommendCourseModel recommendCourseModel);

    void onRecommendCourseCancel(RecommendCourseModel recommendCourseModel);

}
