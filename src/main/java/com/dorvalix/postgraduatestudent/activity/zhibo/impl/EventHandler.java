/*
 * Routes live-room IM messages to callbacks: each public method reads an event type and an
 * operation type, and for the "live" event picks one EventExecuter or EventMsgExecuter method per
 * operation, decoding the message into the model that method takes. Two overloads accept raw JSON
 * text, parsed with org.json and then Gson. The third accepts an already built BaseMessageEntity
 * and converts it by serializing it back to JSON with Gson and reading that into the target model.
 * The class keeps no state of its own; the logged-in user is read only to filter sensitive group
 * messages.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.impl;

import android.text.TextUtils;

import com.dorvalix.postgraduatestudent.activity.zhibo.BaseMessageEntity;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.CouponModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.GalleryBody;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.GalleryOperateType;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.ImStringModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.MsgBuyModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.RecommendCourseModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.RtcInviteModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.RtcStartModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.TeacherEnterModel;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel.UserCountModel;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.utils.GsonUtils;
import com.dorvalix.postgraduatestudent.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static entry points; instances carry nothing.
 */
public class EventHandler {


    /**
     * Reduced dispatcher that handles just the "live"/"groupmsg" pair, building ImStringModel from
     * the whole message rather than only its data object. Any other pair is dropped without a
     * callback.
     */
    public static void handlerEventMsg(String sendDataJsonStr, EventMsgExecuter exec){
        // Empty or null text, or no receiver, ends the call before any parsing.
        if (TextUtils.isEmpty(sendDataJsonStr) || exec == null) return;
        try {
            // Malformed text, or a missing eventtype or opertype key, throws JSONException here or
            // on the next two lines; the catch below prints it and no callback runs.
            JSONObject map = new JSONObject(sendDataJsonStr);
            String eventType = map.getString("eventtype");
            String operType = map.getString("opertype");
            JSONObject data = null;
            if(map.has("data")){
                data = map.getJSONObject("data");
            }
            if (!TextUtils.isEmpty(eventType) && "live".equals(eventType)) {
                switch (operType) {
                    case "groupmsg":
                        exec.onMessageNewStr(GsonUtils.INSTANCE.fromJson(map.toString(), ImStringModel.class));
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Full dispatcher for raw JSON text. For each recognised "live" operation it builds the model
     * from the whole message text, or from the data object for gallery operations, and calls the
     * matching EventExecuter method.
     */
    public static void handlerEvent(String sendDataJsonStr, EventExecuter exec){
        if (TextUtils.isEmpty(sendDataJsonStr) || exec == null) return;
        try {
            JSONObject map = new JSONObject(sendDataJsonStr);
            String eventType = map.getString("eventtype");
            String operType = map.getString("opertype");
            JSONObject data = null;
            // data is optional, but when present and not a JSON object, getJSONObject throws and
            // the whole message is dropped through the catch below.
            if(map.has("data")){
                data = map.getJSONObject("data");
            }

            if (!TextUtils.isEmpty(eventType)) {
                // Every message with a non-empty event type is logged, including ones no case
                // handles.
                Logger.INSTANCE.i("eventType-->" + eventType + "  operType-->" + operType);
                switch (eventType) {
                    case "live":
                        // Without an operation type nothing can be routed, so the method returns
                        // early.
                        if (TextUtils.isEmpty(operType)) return;
                        // messages without a "data" object carry no gallery body
                        GalleryBody galleryBody = data == null ? null : GsonUtils.INSTANCE.fromJson(data.toString(),GalleryBody.class);
                        switch (operType) {
                            // Cases match exact lower-case strings. An operation no case names,
                            // for example "usercount", leaves the switch with no callback.
                            case "groupmsg":
                                exec.onMessageNewStr(GsonUtils.INSTANCE.fromJson(map.toString(), ImStringModel.class));
                                break;
                            case "enter":
                                exec.onMessageNewUser(GsonUtils.INSTANCE.fromJson(map.toString(), UserCountModel.class));
                                break;
                            case "leave":
                                exec.onMessageUserOut(GsonUtils.INSTANCE.fromJson(map.toString(), UserCountModel.class));
                                break;
                            case "stop":
                                exec.onTeacherLeave();
                                break;

                            // In this overload an abnormal stop goes to the same onTeacherLeave
                            // callback as a normal stop.
                            case "errorstop":
                                exec.onTeacherLeave();
                                break;
                            case "start":
                                exec.onTeacherEnter(GsonUtils.INSTANCE.fromJson(map.toString(), TeacherEnterModel.class));
                                break;
                            // The four gallery operations share one callback and differ only in
                            // the GalleryOperateType status passed with the body.
                            case "galleryopen":
                                exec.onMessageGalleryOperate(galleryBody, GalleryOperateType.OperateTypeOpen);
                                break;
                            case "galleryclose":
                                exec.onMessageGalleryOperate(galleryBody, GalleryOperateType.OperateTypeClose);
                                break;
                            case "gallerypause":
                                exec.onMessageGalleryOperate(galleryBody, GalleryOperateType.OperateTypePause);
                                break;
                            case "galleryseek":
                                exec.onMessageGalleryOperate(galleryBody, GalleryOperateType.OperateTypeSeek);
                                break;

                            // Invite, confirm and cancel all decode into RtcInviteModel; start
                            // uses RtcStartModel and stop carries no payload.
                            case "meetinginvite":
                                exec.onMessageRtcInvite(GsonUtils.INSTANCE.fromJson(map.toString(), RtcInviteModel.class));
                                break;

                            case "meetingconfim":
                                exec.onMessageRtcConfim(GsonUtils.INSTANCE.fromJson(map.toString(), RtcInviteModel.class));
                                break;

                            case "meetingstart":
                                exec.onMessageRtcStart(GsonUtils.INSTANCE.fromJson(map.toString(), RtcStartModel.class));
                                break;

                            case "meetingstop":
                                exec.onMessageRtcStop();
                                break;

                            case "meetinginvitecancel":
                                exec.onMessageRtcCancel(GsonUtils.INSTANCE.fromJson(map.toString(), RtcInviteModel.class));
                                break;

                            // Announcement and forbidwordsall toggles reuse ImStringModel, decoded
                            // from the whole message like group chat text.
                            case "announceopen":
                                exec.onAnnounceOpen(GsonUtils.INSTANCE.fromJson(map.toString(), ImStringModel.class));
                                break;

                            case "announceclose":
                                exec.onAnnounceclose(GsonUtils.INSTANCE.fromJson((map.toString()), ImStringModel.class));
                                break;

                            case "forbidwordsallopen":
                                exec.onForbidwordsallOpen(GsonUtils.INSTANCE.fromJson((map.toString()), ImStringModel.class));
                                break;

                            case "forbidwordsallclose":
                                exec.onForbidwordsallclose(GsonUtils.INSTANCE.fromJson((map.toString()), ImStringModel.class));
                                break;

                            // livestop, livepause and liveresume map to callbacks with no payload.
                            case "livestop":
                                exec.onLiveEnd();
                                break;


                            case "livepause":
                                exec.onLivePause();
                                break;

                            // livestart is recognised but consumed without any callback.
                            case "livestart":
                                break;

                            case "liveresume":
                                exec.onLiveResume();
                                break;

                            // Opening and closing the buy message take no payload, while
                            // recommendbuymsg and couponrecvmsg both decode into MsgBuyModel.
                            case "pushbuymsg":
                                exec.onOpenMsgBuy();
                                break;

                            case "cancelpushbuymsg":
                                exec.onCloseMsgBuy();
                                break;


                            case "recommendbuymsg":
                                exec.onMsgBuy(GsonUtils.INSTANCE.fromJson(map.toString(), MsgBuyModel.class));
                                break;

                            case "couponrecvmsg":
                                exec.onCouponrecvmsg(GsonUtils.INSTANCE.fromJson((map.toString()), MsgBuyModel.class));
                                break;

                            case "pushcoupon":
                                exec.onPushCoupon(GsonUtils.INSTANCE.fromJson((map.toString()), CouponModel.class));
                                break;

                            case "recommend":
                                exec.onRecommendCourse(GsonUtils.INSTANCE.fromJson((map.toString()), RecommendCourseModel.class));
                                break;

                            case "recommendcancel":
                                exec.onRecommendCourseCancel(GsonUtils.INSTANCE.fromJson((map.toString()), RecommendCourseModel.class));
                                break;


                        }
                        // Ends the "live" case. Other event types have no case and are ignored
                        // after logging.
                        break;

                }
            }
        } catch (JSONException e) {
            // Parse failures are only printed; the caller gets no signal that the message was
            // dropped.
            e.printStackTrace();
        }
    }


    /**
     * Dispatcher for a message already decoded into BaseMessageEntity, so no JSONException can
     * arise. Each payload model is obtained by serializing the entity to JSON with Gson and
     * reading that text back into the target class, so fields whose JSON names match between
     * entity and model carry over.
     */
    public static void handlerEvent(BaseMessageEntity baseModel, EventExecuter exec) {
        // A null entity or receiver ends the call silently.
        if (baseModel == null||exec == null) return;
        String eventType =baseModel.getEventtype();
        String operType = baseModel.getOpertype();
        if (!TextUtils.isEmpty(eventType)) {
            Logger.INSTANCE.i("eventType-->" + eventType + "  operType-->" + operType);
            switch (eventType) {
                case "live":
                    if (TextUtils.isEmpty(operType)) return;
                    // Decoded from the entity's data field for every live operation, before the
                    // operation is known.
                    GalleryBody galleryBody = GsonUtils.INSTANCE.fromJson(baseModel.getData(), GalleryBody.class);
                    switch (operType) {
                        case "groupmsg":
                            // The entity is round-tripped through Gson to fill ImStringModel,
                            // including its data part.
                            ImStringModel imStringModel = GsonUtils.INSTANCE.fromJson(GsonUtils.INSTANCE.toJson(baseModel), ImStringModel.class);
                            // A group message without data is dropped without a callback.
                            if (imStringModel.getData() != null) {
                                // messages flagged as sensitive are only shown to their sender
                                if (imStringModel.getData().getSensitiveword() == 1) {
                                    // Compares the sender's id with the logged-in user's id from
                                    // UserManager; for example, a flagged message from user 42
                                    // reaches the callback only on user 42's own client.
                                    if (baseModel.getUser().getId().equals(UserManager.INSTANCE.getUser().getId())) {
                                        exec.onMessageNewStr(imStringModel);
                                    }
                                    // Leaves the switch so the unconditional delivery below is
                                    // skipped for flagged messages.
                                    break;
                                }
                                // Any other sensitiveword value delivers the message on every
                                // client.
                                exec.onMessageNewStr(imStringModel);
                            }
                            break;

                        // usercount is routed only in this overload.
                        case "usercount":
                            exec.onMessageUserCount(GsonUtils.INSTANCE.fromJson(GsonUtils.INSTANCE.toJson(baseModel), UserCountModel.class));
                            break;
                        case "enter":
                            exec.onMessageNewUser(GsonUtils.INSTANCE.fromJson(GsonUtils.INSTANCE.toJson(baseModel), UserCountModel.class));
                            break;
                        case "leave":
                            exec.onMessageUserOut(GsonUtils.INSTANCE.fromJson(GsonUtils.INSTANCE.toJson(baseModel), UserCountModel.class));
                            break;
                        case "stop":
                            exec.onTeacherLeave();
                            break;

                        // Here an abnormal stop has its own callback, unlike the string overload.
                        case "errorstop":
                            exec.onTeacherErrorLeave();
                            break;
                        case "start":
                            exec.onTeacherEnter(GsonUtils.INSTANCE.fromJson(GsonUtils.INSTANCE.toJson(baseModel), TeacherEnterModel.class));
                            break;
                        case "galleryopen":
                            exec.onMessageGalleryOperate(galleryBody, GalleryOperateType.OperateTypeOpen);
                            break;
                        case "galleryclose":
                            exec.onMessageGalleryOperate(galleryBody, GalleryOperateType.OperateTypeClose);
                            break;
                        case "gallerypause":
                            exec.onMessageGalleryOperate(galleryBody, GalleryOperateType.OperateTypePause);
                            break;
                        case "galleryseek":
                            exec.onMessageGalleryOperate(galleryBody, GalleryOperateType.OperateTypeSeek);
                            break;

                        case "meetinginvite":
                            exec.onMessageRtcInvite(GsonUtils.INSTANCE.fromJson(GsonUtils.INSTANCE.toJson(baseModel), RtcInviteModel.class));
                            break;

                        case "meetingconfim":
                            exec.onMessageRtcConfim(GsonUtils.INSTANCE.fromJson(GsonUtils.INSTANCE.toJson(baseModel), RtcInviteModel.class));
                            break;

                        case "meetingstart":
                            exec.onMessageRtcStart(GsonUtils.INSTANCE.fromJson(GsonUtils.INSTANCE.toJson(baseModel), RtcStartModel.class));
                            break;

                        case "meetingstop":
                            exec.onMessageRtcStop();
                            break;

                        case "meetinginvitecancel":
                            exec.onMessageRtcCancel(GsonUtils.INSTANCE.fromJson(GsonUtils.INSTANCE.toJson(baseModel), RtcInviteModel.class));
                            break;

                        case "announceopen":
                            exec.onAnnounceOpen(GsonUtils.INSTANCE.fromJson(GsonUtils.INSTANCE.toJson(baseModel), ImStringModel.class));
                            break;

                        case "announceclose":
                            exec.onAnnounceclose(GsonUtils.INSTANCE.fromJson((GsonUtils.INSTANCE.toJson(baseModel)), ImStringModel.class));
                            break;

                        case "forbidwordsallopen":
                            exec.onForbidwordsallOpen(GsonUtils.INSTANCE.fromJson((GsonUtils.INSTANCE.toJson(baseModel)), ImStringModel.class));
                            break;

                        case "forbidwordsallclose":
                            exec.onForbidwordsallclose(GsonUtils.INSTANCE.fromJson((GsonUtils.INSTANCE.toJson(baseModel)), ImStringModel.class));
                            break;

                        // livestart has no case in this overload, so, as in the string overload,
                        // it produces no callback.
                        case "livestop":
                            exec.onLiveEnd();
                            break;


                        case "livepause":
                            exec.onLivePause();
                            break;


                        case "liveresume":
                            exec.onLiveResume();
                            break;

                        case "pushbuymsg":
                            exec.onOpenMsgBuy();
                            break;

                        case "cancelpushbuymsg":
                            exec.onCloseMsgBuy();
                            break;


                        case "recommendbuymsg":
                            exec.onMsgBuy(GsonUtils.INSTANCE.fromJson(GsonUtils.INSTANCE.toJson(baseModel), MsgBuyModel.class));
                            break;

                        case "couponrecvmsg":
                            exec.onCouponrecvmsg(GsonUtils.INSTANCE.fromJson((GsonUtils.INSTANCE.toJson(baseModel)), MsgBuyModel.class));
                            break;

                        case "pushcoupon":
                            exec.onPushCoupon(GsonUtils.INSTANCE.fromJson((GsonUtils.INSTANCE.toJson(baseModel)), CouponModel.class));
                            break;

                        case "recommend":
                            exec.onRecommendCourse(GsonUtils.INSTANCE.fromJson((GsonUtils.INSTANCE.toJson(baseModel)), RecommendCourseModel.class));
                            break;

                        case "recommendcancel":
                            exec.onRecommendCourseCancel(GsonUtils.INSTANCE.fromJson((GsonUtils.INSTANCE.toJson(baseModel)), RecommendCourseModel.class));
                            break;


                    }
                    // Event types other than "live" are logged above and otherwise ignored.
                    break;

            }
        }
    }
}
