/*
 * A layout inflated from widget_defaultpage that callers show, hide, or give a background image,
 * for use as a placeholder page.
 */
package com.dorvalix.postgraduatestudent.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorvalix.postgraduatestudent.R
import kotlinx.android.synthetic.main.widget_defaultpage.view.*

class DefaultpageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // Inflates into this view itself, so clDefaultRoot and iv_default_bg are children reached
        // through synthetic properties.
        LayoutInflater.from(context).inflate(R.layout.widget_defaultpage, this)
    }

    fun show() {
        // Toggles only the inner root, not this container, so this view still takes part in
        // layout.
        clDefaultRoot.visibility = View.VISIBLE
    }

    fun hide() {
        clDefaultRoot.visibility = View.GONE
    }

    fun setDefaultBg(res: Int) {
        iv_default_bg.setImageResource(res)
    }
}
