// Stand-in for the Aliyun log service SDK, which cannot be had here: only the members the app calls.
package com.aliyun.sls.android.sdk;

public class SLSLog {
    static volatile boolean enabled;

    public static void enableLog() {
        enabled = true;
    }
}
