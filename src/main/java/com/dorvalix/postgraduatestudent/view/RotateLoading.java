/*
 * Draws a spinner of two 100-degree arcs 180 degrees apart, turned by a ValueAnimator that start
 * builds. Each animation frame stores angle and invalidates the view. onDraw draws only while an
 * animator exists, so stop, which also runs on detach, cancels the turning and blanks the view at
 * the next draw but leaves it visible.
 */
package com.dorvalix.postgraduatestudent.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading spinner: two opposite arcs turning while started.
 */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ValueAnimator animator;
    private float angle;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp converted to pixels, so at density 2 it is 6 px.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        // Cancelling any earlier animator first means two animators never write angle at once.
        stop();
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0f, 360f);
        // Going from 0 to 360 in 1000 ms, linear and repeating, gives one full turn per second.
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) return;
        float half = paint.getStrokeWidth() / 2;
        // Insetting by half the stroke (3 px for a 6 px stroke) keeps the round-capped line from
        // being clipped at the view's edges.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(rect, angle, 100, false, paint);
        canvas.drawArc(rect, angle + 180, 100, false, paint);
    }
}
