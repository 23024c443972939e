// Stand-in for the DanMu (danmaku) library, which cannot be had here: a View that keeps the texts added to
// it and draws them in lanes, each entering at the right edge and moving left until it leaves (8 s).
package com.anbetter.danmuku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.anbetter.danmuku.model.DanMuModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws nothing until prepare is called; each added text takes the next lane, wrapping over as
 * many 1.5-text-size lanes as fit, and crosses the view in a fixed 8 s, then is dropped.
 */
public class DanMuView extends View {
    private static final long SHOW_MS = 8000;
    private final List<DanMuModel> models = new ArrayList<>();
    private final List<long[]> times = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean prepared;
    private int nextLane;

    public DanMuView(Context context) {
        this(context, null);
    }

    public DanMuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void prepare() {
        prepared = true;
        invalidate();
    }

    public void add(DanMuModel model) {
        models.add(model);
        times.add(new long[]{SystemClock.uptimeMillis(), nextLane++});
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared) return;
        long now = SystemClock.uptimeMillis();
        Iterator<DanMuModel> mi = models.iterator();
        Iterator<long[]> ti = times.iterator();
        while (mi.hasNext()) {
            DanMuModel m = mi.next();
            long[] t = ti.next();
            String text = m.text == null ? "" : m.text.toString();
            paint.setTextSize(m.textSize);
            paint.setColor(m.textColor);
            float width = m.textMarginLeft + paint.measureText(text) + m.marginLeft;
            long elapsed = now - t[0];
            if (elapsed > SHOW_MS) {
                mi.remove();
                ti.remove();
                continue;
            }
            float lane = m.textSize * 1.5f;
            int lanes = Math.max(1, (int) (getHeight() / lane));
            float x = getWidth() - width - (float) getWidth() * elapsed / SHOW_MS;
            float y = (t[1] % lanes) * lane + m.textSize;
            canvas.drawText(text, x + m.textMarginLeft, y, paint);
        }
        if (!models.isEmpty()) postInvalidateOnAnimation();
    }
}
