// Stand-in for an internal class of the NetEase live player SDK, called by the app's copy of util/b/a.java:
// its storage helper; nothing needs preparing here.
package com.netease.neliveplayer.util.storage;

public final class a {
    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public void c() {
    }
}
