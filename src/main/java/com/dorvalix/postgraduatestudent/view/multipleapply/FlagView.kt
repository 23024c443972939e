/*
 * Inflates widget_flag_view into this LinearLayout when it is built; setData then puts a title
 * into the inflated tvText.
 */
package com.dorvalix.postgraduatestudent.view.multipleapply

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvalix.postgraduatestudent.R

class FlagView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_flag_view,this)
    }

    fun setData(title:String?){
        // The view is looked up on every call instead of being kept; a null title leaves the text
        // empty.
        val tvText = findViewById<TextView>(R.id.tvText)
        tvText.text = title
    }
}
