// Stand-in for the NetEase live player SDK, which cannot be had here: only the members the app calls.
package com.netease.neliveplayer.playerkit.sdk;

import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;
import com.netease.neliveplayer.playerkit.sdk.view.AdvanceSingleTextureView;

public abstract class LivePlayer {
    public abstract void registerPlayerObserver(LivePlayerObserver observer, boolean register);

    public abstract void start();

    public abstract void stop();

    public abstract void setupRenderView(AdvanceSingleTextureView renderView, VideoScaleMode scaleMode);

    public abstract void switchContentUrl(String url);
}
