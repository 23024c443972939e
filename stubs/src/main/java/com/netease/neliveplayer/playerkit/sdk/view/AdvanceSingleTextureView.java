// Stand-in for the NetEase live player SDK, which cannot be had here: the render view, a black surface
// (nothing is decoded or drawn on it).
package com.netease.neliveplayer.playerkit.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdvanceSingleTextureView extends View {
    public AdvanceSingleTextureView(Context context) {
        this(context, null);
    }

    public AdvanceSingleTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }
}
