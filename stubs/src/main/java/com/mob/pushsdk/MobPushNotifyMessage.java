// Stand-in for the MobPush SDK, which cannot be had here: a notification with its extras.
package com.mob.pushsdk;

import java.util.HashMap;

/**
 * Keeps only a title, content and extras, while the SDK's message carries more fields.
 */
public class MobPushNotifyMessage {
    private String title;
    private String content;
    private HashMap<String, String> extrasMap = new HashMap<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HashMap<String, String> getExtrasMap() {
        return extrasMap;
    }

    public void setExtrasMap(HashMap<String, String> extrasMap) {
        this.extrasMap = extrasMap == null ? new HashMap<>() : extrasMap;
    }

    @Override
    public String toString() {
        return "MobPushNotifyMessage{title='" + title + "', content='" + content + "', extrasMap=" + extrasMap + "}";
    }
}
