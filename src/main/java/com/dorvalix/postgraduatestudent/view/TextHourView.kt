/*
 * A tappable time label that carries an index and a selected flag. setHour gives the label its
 * position, text and initial style. A tap on an unselected label only reports its index to the
 * listener and does not change the style itself. The owner must then call refreshView with that
 * index on every label, so that exactly the matching one turns selected.
 */
package com.dorvalix.postgraduatestudent.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.dorvalix.postgraduatestudent.R
import kotlinx.android.synthetic.main.widget_text_hour_view.view.*

class TextHourView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    // Stays null until setHourClickListener is called, so taps before that do nothing.
    private var mHourClickListener: IHourClickListener? = null

    // Position reported by clickHour and compared in refreshView; setHour sets it.
    private var mIndex: Int = 0

    //判断当前控件是否被选中,默认false
    private var mSelected: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_text_hour_view, this)
        tvHour.setOnClickListener {
            // Taps on the already selected label are ignored, so re-tapping the current time fires
            // no callback.
            if ((!mSelected)) {
                mHourClickListener?.clickHour(mIndex)
            }
        }
    }

    fun setHour(index: Int, hour: String, isSelected: Boolean) {
        mIndex = index
        mSelected = isSelected
        tvHour.text = hour
        // Selected means a red rounded background with white text; unselected means a white
        // background with hint-colored text. refreshView applies the same two styles.
        if (mSelected) {
            tvHour.setBackgroundResource(R.drawable.bg_rounded_red_2dp)
            tvHour.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            tvHour.setBackgroundResource(R.color.white)
            tvHour.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color))
        }
    }

    fun refreshView(index: Int) {
        // For example, if index 2 is chosen, the label whose mIndex is 2 becomes selected and
        // every other label is deselected.
        if (index == mIndex) {
            tvHour.setBackgroundResource(R.drawable.bg_rounded_red_2dp)
            tvHour.setTextColor(ContextCompat.getColor(context, R.color.white))
            mSelected = true
        } else {
            tvHour.setBackgroundResource(R.color.white)
            tvHour.setTextColor(ContextCompat.getColor(context, R.color.text_hint_color))
            mSelected = false
        }
    }

    interface IHourClickListener {
        fun clickHour(index: Int)
    }

    fun setHourClickListener(clickListener: IHourClickListener) {
        this.mHourClickListener = clickListener
    }
}
