/*
 * A FrameLayout that sizes itself to a fixed height-to-width ratio, read from XML or set in code,
 * with 0.5625 as the default. Whichever dimension is exact drives the other. When neither
 * dimension is exact, normal FrameLayout measuring applies. The constructor takes a non-null
 * AttributeSet, so it is built by XML inflation.
 */
package com.dorvalix.postgraduatestudent.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.dorvalix.postgraduatestudent.R

class FixedAspectRatioFrameLayout(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    /**
     * Height divided by width; 0.5625 gives 9:16, so a width of 1080 yields a height of 607.
     */
    private var aspectRatio: Float = 0.5625f

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout)
        aspectRatio = typedArray.getFloat(R.styleable.FixedAspectRatioFrameLayout_aspectRatio, 0.5625f)
        // Returns the TypedArray to its pool; it must not be read after this.
        typedArray.recycle()
    }

    /**
     * 设置宽高比
     */
    fun setAspectRatio(aspectRatio: Float) {
        // Throws unless the parent has already given this view FrameLayout-compatible layout
        // params. Reassigning them requests a new layout, so the new ratio takes effect.
        val params = layoutParams as LayoutParams
        layoutParams = params
        this.aspectRatio = aspectRatio
        postInvalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        var isMeasure = false

        when {
            widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY && widthSize != 0 -> {
                //do nothing
            }
            // Also reached when both modes are exact but the width is 0. A height of 608 gives a
            // width of 608 / 0.5625 = 1080.
            heightMode == MeasureSpec.EXACTLY -> {
                //宽度根据使用比例自适应
                isMeasure = true
            }
            widthMode == MeasureSpec.EXACTLY -> {
                //高度根据使用比例自适应
            }
            else -> {
                // Neither dimension is exact, so the ratio is ignored.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                return
            }
        }

        if (isMeasure) {
            // The ratio must be nonzero here because it is a divisor. The result is truncated by
            // toInt.
            super.onMeasure(MeasureSpec.makeMeasureSpec((heightSize / aspectRatio).toInt(), MeasureSpec.EXACTLY), heightMeasureSpec)
        }else{
            // Used for the first and third branches, so the height is replaced by width × ratio
            // even when the height was exact.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((widthSize * aspectRatio ).toInt(), MeasureSpec.EXACTLY))
        }

    }

}
