// Stand-in for the DanMu (danmaku) library, which cannot be had here: only the members the app uses
// (textSize is an int, as the app assigns one).
package com.anbetter.danmuku.model;

public class DanMuModel {
    public int marginLeft;
    public int textSize;
    public int textColor;
    public int textMarginLeft;
    public CharSequence text;
    private int displayType;
    private int priority;

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
