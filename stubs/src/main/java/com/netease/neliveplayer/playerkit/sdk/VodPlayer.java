// Stand-in for the NetEase live player SDK, which cannot be had here: only the members the app calls.
package com.netease.neliveplayer.playerkit.sdk;

public abstract class VodPlayer extends LivePlayer {
    public abstract void pause();

    public abstract void seekTo(long position);

    public abstract void setPlaybackSpeed(float speed);

    public abstract long getCurrentPosition();

    public abstract long getDuration();
}
