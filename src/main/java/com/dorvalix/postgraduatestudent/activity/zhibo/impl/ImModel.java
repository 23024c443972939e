/*
 * Describes instant-messaging events exchanged in a live class: each ImModel carries an event
 * type, an operation type, the sending ImUser and a payload of type T. The nested ImModel
 * subclasses fix T to one of the nested body classes. The body classes are plain field holders
 * with accessors, and some of them take key values through their constructors. ImUser chooses
 * between two image URLs when asked for one, and GalleryOperateType groups integer operation
 * codes. Instances share no state; each object is filled by setters or constructors and read back
 * through getters.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.impl;

import android.text.TextUtils;

import com.dorvalix.postgraduatestudent.modules.SubjectBean;

import java.util.List;

/**
 * T is erased at run time, so an ImModel<T> by itself does not record which body class its data
 * holds; the nested subclasses below supply that.
 */
public class ImModel<T> {

    /**
     * Stored under the lowercase name eventtype while the accessors say EventType, so anything
     * that maps by field name sees eventtype and anything that maps by getter sees EventType.
     */
    private String eventtype;
    private ImUser user;
    /**
     * Payload typed by T; it stays null until setData is called or the object is filled some other
     * way.
     */
    private T data;
    private String opertype;

    public String getEventType() {
        return eventtype;
    }

    public void setEventType(String type) {
        this.eventtype = type;
    }

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getOpertype() {
        return opertype;
    }

    public void setOpertype(String opertype) {
        this.opertype = opertype;
    }

    /**
     * A concrete subclass with a fixed type argument records that argument in its generic
     * superclass, where reflection can read it, unlike a plain ImModel<EnterBody> variable. None
     * of these subclasses add members.
     */
    public static class TeacherEnterModel extends ImModel<EnterBody> {
    }

    /**
     * The payload here is SubjectBean from the modules package rather than one of the body classes
     * in this file.
     */
    public static class RecommendCourseModel extends ImModel<SubjectBean> {
        
    }

    public static class ZhiboStateModel extends ImModel<ZhiboStateBody> {
    }

    public static class RtcStartModel extends ImModel<RtcStartBody> {
    }

    public static class ImStringModel extends ImModel<StringMsgBody> {
    }

    public static class MsgBuyModel extends ImModel<MsgBuyBody> {
    }

    public static class RtcInviteModel extends ImModel<RtcInviteBody> {
    }
    /**
     * 礼物消息实体
     */
    public static class CouponModel extends ImModel<CouponBody> {
    }

    /**
     * Wraps UserCountBody, whose count is a String, unlike the int usercount in EnterBody.
     */
    public static class UserCountModel extends ImModel<UserCountBody> {
    }

    /**
     * Sender of an event; usertype is an int here, while StringMsgBody keeps its usertype as a
     * String.
     */
    public static class ImUser {
        private String userid;
        private String username;
        private String imgurl;
        private String wxurl;
        private String sex;
        private int usertype;

        public int getUsertype() {
            return usertype;
        }

        public void setUsertype(int usertype) {
            this.usertype = usertype;
        }

        /**
         * Accessor names differ from the field names: username is read through getUserName and
         * userid through getId.
         */
        public String getUserName() {
            return username;
        }

        public void setUserName(String name) {
            this.username = name;
        }

        /**
         * Returns imgurl unless TextUtils.isEmpty reports it null or zero length, and in that case
         * falls back to wxurl. Example: imgurl "" with wxurl "w" gives "w", and imgurl "i" gives
         * "i" whatever wxurl holds. If both are empty, the result is wxurl as stored, which may be
         * null.
         */
        public String getImageUrl() {
            if (TextUtils.isEmpty(imgurl)) {
                return wxurl;
            } else {
                return imgurl;
            }
        }

        /**
         * Sets only imgurl; setting it to null or an empty string makes getImageUrl return wxurl
         * instead.
         */
        public void setImageUrl(String url) {
            this.imgurl = url;
        }

        /**
         * Returns wxurl directly, without the fallback that getImageUrl applies.
         */
        public String getWxurl() {
            return wxurl;
        }

        public void setWxurl(String wxurl) {
            this.wxurl = wxurl;
        }

        public String getId() {
            return userid;
        }

        public void setId(String id) {
            this.userid = id;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }



    /**
     * 直播间入口实体
     */
    public static class EnterBody {
        /**
         * 0禁止发文字聊天，1可以
         */
        private int forbidwords;
        private String imgroupid;
        /**
         * 直播的flv, 回放的mp4
         */
        private String livehdl;
        /**
         * 直播的m3u8
         */
        private String livehls;
        /**
         * 没有为null，但要用户判空，空就是回放
         */
        private String livertmp;
        private String livesource;
        /**
         * true/false
         */
        private String livestatus;
        /**
         * 0播放，1暂停
         */
        private int pausestatus;
        private String tips;
        /**
         * 视频当前播放人数
         */
        private int usercount;
        /**
         * Declared with a wildcard element type, so readers get elements only as Object and can
         * add nothing but null through this reference.
         */
        private List<?> events;

        /**
         * No range check is made here; callers compare the stored int against 0 and 1 themselves.
         */
        public int getForbidwords() {
            return forbidwords;
        }

        public void setForbidwords(int forbidwords) {
            this.forbidwords = forbidwords;
        }

        public String getImgroupid() {
            return imgroupid;
        }

        public void setImgroupid(String imgroupid) {
            this.imgroupid = imgroupid;
        }

        public String getLivehdl() {
            return livehdl;
        }

        public void setLivehdl(String livehdl) {
            this.livehdl = livehdl;
        }

        public String getLivehls() {
            return livehls;
        }

        public void setLivehls(String livehls) {
            this.livehls = livehls;
        }

        /**
         * Returns null when no value was set, so test it for null or empty before choosing between
         * live and replay playback.
         */
        public String getLivertmp() {
            return livertmp;
        }

        public void setLivertmp(String livertmp) {
            this.livertmp = livertmp;
        }

        public String getLivesource() {
            return livesource;
        }

        public void setLivesource(String livesource) {
            this.livesource = livesource;
        }

        /**
         * The status is a String, not a boolean, so compare it with the text values rather than
         * using it as a flag.
         */
        public String getLivestatus() {
            return livestatus;
        }

        public void setLivestatus(String livestatus) {
            this.livestatus = livestatus;
        }

        /**
         * Held as an int that defaults to zero when unset, which is the play value in the field's
         * note.
         */
        public int getPausestatus() {
            return pausestatus;
        }

        public void setPausestatus(int pausestatus) {
            this.pausestatus = pausestatus;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public int getUsercount() {
            return usercount;
        }

        public void setUsercount(int usercount) {
            this.usercount = usercount;
        }

        public List<?> getEvents() {
            return events;
        }

        public void setEvents(List<?> events) {
            this.events = events;
        }
    }

    /**
     * 学员延迟购买对老师发送的实体类
     */
    public static class MsgBuyBody {
        /**
         * Both ids are strings filled only through setters; the class declares no constructor, so
         * Java supplies a public no-arg one.
         */
        private String userid;
        private String fromcourserelid;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getFromcourserelid() {
            return fromcourserelid;
        }

        public void setFromcourserelid(String fromcourserelid) {
            this.fromcourserelid = fromcourserelid;
        }
    }

    /**
     * 优惠券，礼物强类型实体
     */
    public static class CouponBody {
        /**
         * Both amounts are float values that default to 0 when unset; nothing here checks one
         * against the other.
         */
        private float amount;
        private float limitlowestamount;
        private String couponid;
        private String courserelid;
        private String name;

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public float getLimitlowestamount() {
            return limitlowestamount;
        }

        public void setLimitlowestamount(float limitlowestamount) {
            this.limitlowestamount = limitlowestamount;
        }

        public String getCouponid() {
            return couponid;
        }

        public void setCouponid(String couponid) {
            this.couponid = couponid;
        }

        public String getCourserelid() {
            return courserelid;
        }

        public void setCourserelid(String courserelid) {
            this.courserelid = courserelid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    /**
     * 观众人数
     */
    public static class UserCountBody {

        private String usercount;
        private String courserelid;

        /**
         * This is the only constructor and it takes the count, so Java adds no no-arg constructor;
         * courserelid stays null until setCourserelid is called.
         */
        public UserCountBody(String usercount) {
            this.usercount = usercount;
        }

        public String getCourserelid() {
            return courserelid;
        }

        public void setCourserelid(String courserelid) {
            this.courserelid = courserelid;
        }

        public String getUsercount() {
            return usercount;
        }

        public void setUsercount(String usercount) {
            this.usercount = usercount;
        }
    }

    /**
     * 收邀请也实体
     */
    public static class RtcInviteBody {
        private String invitekey;
        private String targetuserid;
        private String courserelid;

        /**
         * Fixes the invite key and the target user at creation; courserelid is left null for a
         * later setter.
         */
        public RtcInviteBody(String invitekey, String targetuserid) {
            this.invitekey = invitekey;
            this.targetuserid = targetuserid;
        }

        public String getCourserelid() {
            return courserelid;
        }

        public void setCourserelid(String courserelid) {
            this.courserelid = courserelid;
        }

        public String getInvitekey() {
            return invitekey;
        }

        public void setInvitekey(String invitekey) {
            this.invitekey = invitekey;
        }

        public String getTargetuserid() {
            return targetuserid;
        }

        public void setTargetuserid(String targetuserid) {
            this.targetuserid = targetuserid;
        }
    }


    /**
     * 老师上下课
     */
    public static class ZhiboStateBody {

        private String subjectcourserelid;
        private String subjectid;

        /**
         * Only subjectid is set here; subjectcourserelid and courserelid start out null.
         */
        public ZhiboStateBody(String subjectid) {
            this.subjectid = subjectid;
        }

        public String getCourserelid() {
            return courserelid;
        }

        public void setCourserelid(String courserelid) {
            this.courserelid = courserelid;
        }

        /**
         * Declared after the methods that use it, which instance methods allow in Java; it
         * defaults to null like the other fields.
         */
        private String courserelid;

        public String getSubjectid() {
            return subjectid;
        }

        public void setSubjectid(String subjectid) {
            this.subjectid = subjectid;
        }

        public String getSubjectcourserelid() {
            return subjectcourserelid;
        }

        public void setSubjectcourserelid(String subjectcourserelid) {
            this.subjectcourserelid = subjectcourserelid;
        }
    }

    /**
     * 老师双向视频
     */
    public static class RtcStartBody {
        private String courserelid;
        private String channel;

        /**
         * Requires a channel; courserelid is supplied later through its setter.
         */
        public RtcStartBody(String channel) {
            this.channel = channel;
        }

        public String getCourserelid() {
            return courserelid;
        }

        public void setCourserelid(String courserelid) {
            this.courserelid = courserelid;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }

    /**
     * 文字消息强类型 im
     */
    public static class StringMsgBody {
        private String courserelid;
        private String content;
        private String username;
        private String usertype;
        private String type;
        private String wxurl;
        private String url;
        //0：没有敏感词，否则处于禁言状态。
        private int sensitiveword = 0;


        /**
         * Sets content, sender name, user type and type together; courserelid, wxurl and url stay
         * null, and sensitiveword keeps its initial value of 0.
         */
        public StringMsgBody(String content, String username, String usertype, String type) {
            this.content = content;
            this.username = username;
            this.usertype = usertype;
            this.type = type;
        }

        public String getWxurl() {
            return wxurl;
        }

        public void setWxurl(String wxurl) {
            this.wxurl = wxurl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCourserelid() {
            return courserelid;
        }

        public void setCourserelid(String courserelid) {
            this.courserelid = courserelid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUsertype() {
            return usertype;
        }

        public void setUsertype(String usertype) {
            this.usertype = usertype;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Returns 0 unless setSensitiveword changed it; callers test for zero rather than for a
         * particular non-zero code.
         */
        public int getSensitiveword() {
            return sensitiveword;
        }

        public void setSensitiveword(int sensitiveword) {
            this.sensitiveword = sensitiveword;
        }
    }

    /**
     * 文字消息泛型 im
     */
    public static class IMMsgBody {
      /**
       * Holds only text content, with none of the sender or course fields that StringMsgBody has.
       */
      private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }


    }

    public static class GalleryBody {

        /**
         * Fields have package access, so classes in this package can read them directly as well as
         * through the accessors; the two int fields default to 0.
         */
        int timelen;
        String  gtype;
        /**
         * isgame is held as a String, not a boolean.
         */
        String  isgame;
        String  url;
        String  name;
        String  logo;
        int timepoint;
        String id;
        public String getGtype() {
            return gtype;
        }

        public void setGtype(String gtype) {
            this.gtype = gtype;
        }

        public String getIsgame() {
            return isgame;
        }

        public void setIsgame(String isgame) {
            this.isgame = isgame;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public int getTimelen() {
            return timelen;
        }

        public void setTimelen(int timelen) {
            this.timelen = timelen;
        }

        public int getTimepoint() {
            return timepoint;
        }

        public void setTimepoint(int timepoint) {
            this.timepoint = timepoint;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * 图片的操作指令集合
     */
    public interface GalleryOperateType {
        /**
         * Interface fields are implicitly public static final, so these are compile-time
         * constants; the four values are distinct, which lets a switch or comparison tell them
         * apart.
         */
        int OperateTypeOpen = 1001;//打开
        int OperateTypeClose = 1002;//关闭
        int OperateTypePause = 1003;//暂停
        int OperateTypeSeek = 1004;//定位
    }
}
