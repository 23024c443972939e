// Stand-in for an internal class of the NetEase live player SDK, called by the app's copy of util/b/a.java:
// the SDK's log listener, which the app never sets.
package com.netease.neliveplayer;

public final class e {
    public interface a {
        void onLog(int level, String tag, String msg);
    }

    private static a listener;

    public static a h() {
        return listener;
    }
}
