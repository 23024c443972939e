// Stand-in for the NetEase live player SDK, which cannot be had here: only the members the app calls.
package com.netease.neliveplayer.sdk;

public abstract class NELivePlayer {
    public static class NEAudioRawData {
    }

    public static class NEVideoRawData {
    }
}
