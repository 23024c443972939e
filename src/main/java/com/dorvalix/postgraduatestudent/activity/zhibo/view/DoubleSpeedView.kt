/*
 * A playback-speed picker with five options: 2.0, 1.5, 1.2, 1.0 and 0.8. All five TextViews send
 * their clicks to onClick, which highlights the tapped option through setTextColor and reports the
 * matching speed to the listener. Register the listener with setSpeedListener; until then, clicks
 * only change the highlight. This class does not highlight any option before the first click.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorvalix.postgraduatestudent.R
import kotlinx.android.synthetic.main.widget_double_speed_view.view.*

class DoubleSpeedView : LinearLayout, View.OnClickListener {
    // Null until setSpeedListener is called, so the safe calls in onClick do nothing before then.
    private var speedClickListener: ISpeedClickListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    // The two shorter constructors delegate here with null attributes and style 0, so inflation
    // and click wiring happen exactly once, whichever constructor is used.
    constructor(context: Context, atrs: AttributeSet?, defStyleAttr: Int) : super(context, atrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.widget_double_speed_view, this)
        this.tv20.setOnClickListener(this)
        this.tv15.setOnClickListener(this)
        this.tv12.setOnClickListener(this)
        this.tv10.setOnClickListener(this)
        this.tv08.setOnClickListener(this)
    }

    // Each branch updates the highlight first and then reports the speed. Ids other than the five
    // options match no branch and are ignored.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv20 -> {
                setTextColor(tv20)
                this.speedClickListener?.clickSpeed(2.0f)
            }
            R.id.tv15 -> {
                setTextColor(tv15)
                this.speedClickListener?.clickSpeed(1.5f)
            }
            R.id.tv12 -> {
                setTextColor(tv12)
                this.speedClickListener?.clickSpeed(1.2f)
            }
            R.id.tv10 -> {
                setTextColor(tv10)
                this.speedClickListener?.clickSpeed(1.0f)
            }
            R.id.tv08 -> {
                setTextColor(tv08)
                this.speedClickListener?.clickSpeed(0.8f)
            }
        }
    }

    // Replaces any earlier listener, because only one is held.
    fun setSpeedListener(clickListener: ISpeedClickListener) {
        this.speedClickListener = clickListener
    }

    // Resets all five options to the normal color, then colors the chosen one, so exactly one
    // option is highlighted after any click.
    private fun setTextColor(textView: TextView) {
        tv20.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color))
        tv15.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color))
        tv12.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color))
        tv10.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color))
        tv08.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color))
        textView.setTextColor(Color.parseColor("#4683FF"))
    }


    // Receives the chosen speed as a multiplier, for example 1.5f for the tv15 option.
    interface ISpeedClickListener {
        fun clickSpeed(speed: Float)
    }
}
