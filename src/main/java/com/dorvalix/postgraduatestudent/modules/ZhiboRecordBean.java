/*
 * Data holder pairing an int pause status with two lists of raw JSON objects, events and records;
 * getters hand back the stored lists themselves, and unset lists are null.
 */
package com.dorvalix.postgraduatestudent.modules;

import com.google.gson.JsonObject;

import java.util.List;

public class ZhiboRecordBean {

    private int pausestatus;
    private List<JsonObject> events;
    private List<JsonObject> records;

    public List<JsonObject> getRecords() {
        return records;
    }

    public void setRecords(List<JsonObject> records) {
        this.records = records;
    }

    public List<JsonObject> getEvents() {
        return events;
    }

    public void setEvents(List<JsonObject> events) {
        this.events = events;
    }

    public int getPausestatus() {
        return pausestatus;
    }

    public void setPausestatus(int pausestatus) {
        this.pausestatus = pausestatus;
    }
}
