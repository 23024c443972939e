// Stand-in for the NetEase live player SDK, which cannot be had here: only the members the app calls.
package com.netease.neliveplayer.playerkit.sdk;

import android.content.Context;

import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;

public final class PlayerManager {
    private PlayerManager() {
    }

    public static LivePlayer buildLivePlayer(Context context, String url, VideoOptions options) {
        return new PlayerImpl(true, url);
    }

    public static VodPlayer buildVodPlayer(Context context, String url, VideoOptions options) {
        return new PlayerImpl(false, url);
    }
}
