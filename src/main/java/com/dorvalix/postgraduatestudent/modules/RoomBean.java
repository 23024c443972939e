/*
 * Plain data holder for one room's details: strings, numbers and raw Gson JSON trees, read and
 * written only through getters and setters with no checks or conversion. Nothing is computed or
 * validated, so each value is exactly what the producer set. Unset reference fields stay null and
 * unset numeric fields stay 0.
 */
package com.dorvalix.postgraduatestudent.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class RoomBean {
    /**
     * Kept as a generic JsonElement, so it may hold an object, an array, a primitive or JSON null;
     * callers must check its kind before reading it.
     */
    private JsonElement announce;

    public JsonElement getAnnounce() {
        return announce;
    }

    public void setAnnounce(JsonElement announce) {
        this.announce = announce;
    }

    private int pushbuymsg;
    private String url;
    private String livertmp;
    private String livename;
    private String username;
    /**
     * Declared long, unlike the int counters, so it holds values beyond int range without
     * overflow.
     */
    private long livecountdown;
    private String sublivestatus;
    private String pricetype;
    private int usercount;
    private String courserelid;
    /**
     * Unlike the string status fields, this one is an int, so an absent value reads as 0 rather
     * than null.
     */
    private int pausestatus;
    private String userid;
    private String imgroupid;
    private String channel;
    private String livesource;
    private String tips;
    private String livestatus;
    /**
     * Each event stays a raw JsonObject; setEvents stores the given list itself and getEvents
     * returns that same list, so changes made through it affect this object.
     */
    private List<JsonObject> events;

    public int getPushbuymsg() {
        return pushbuymsg;
    }

    public void setPushbuymsg(int pushbuymsg) {
        this.pushbuymsg = pushbuymsg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getLivecountdown() {
        return livecountdown;
    }

    public void setLivecountdown(long livecountdown) {
        this.livecountdown = livecountdown;
    }

    public String getSublivestatus() {
        return sublivestatus;
    }

    public void setSublivestatus(String sublivestatus) {
        this.sublivestatus = sublivestatus;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLivesource() {
        return livesource;
    }

    public void setLivesource(String livesource) {
        this.livesource = livesource;
    }

    public String getLivertmp() {
        return livertmp;
    }

    public void setLivertmp(String livertmp) {
        this.livertmp = livertmp;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }

    public String getImgroupid() {
        return imgroupid;
    }

    public void setImgroupid(String imgroupid) {
        this.imgroupid = imgroupid;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public List<JsonObject> getEvents() {
        return events;
    }

    public void setEvents(List<JsonObject> events) {
        this.events = events;
    }

    public String getCourserelid() {
        return courserelid;
    }

    public void setCourserelid(String courserelid) {
        this.courserelid = courserelid;
    }

    public String getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(String livestatus) {
        this.livestatus = livestatus;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getPausestatus() {
        return pausestatus;
    }

    public void setPausestatus(int pausestatus) {
        this.pausestatus = pausestatus;
    }

    public String getLivename() {
        return livename;
    }

    public void setLivename(String livename) {
        this.livename = livename;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPricetype() {
        return pricetype;
    }

    public void setPricetype(String pricetype) {
        this.pricetype = pricetype;
    }
}
