// Stand-in for the Aliyun log service SDK, which cannot be had here: a topic, a source and their logs.
package com.aliyun.sls.android.sdk.model;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects logs in order and renders one JSON object, writing a null topic or source as empty.
 */
public class LogGroup {
    private final String mTopic;
    private final String mSource;
    private final List<Log> mContent = new ArrayList<>();

    public LogGroup(String topic, String source) {
        mTopic = topic;
        mSource = source;
    }

    public void PutLog(Log log) {
        mContent.add(log);
    }

    public String LogGroupToJsonString() {
        try {
            JSONObject group = new JSONObject();
            group.put("__topic__", mTopic == null ? "" : mTopic);
            group.put("__source__", mSource == null ? "" : mSource);
            JSONArray logs = new JSONArray();
            for (Log log : mContent) logs.put(new JSONObject(log.GetContent()));
            group.put("__logs__", logs);
            return group.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
