/*
 * Inflates a single order row and fills it from a SubjectBean. The name is always set, while the
 * price is written only when showPrice is exactly true.
 */
package com.dorvalix.postgraduatestudent.view.orderview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.SubjectBean

class OrderCourseView : ConstraintLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_order_course, this)
    }

    fun initData(subjectBean: SubjectBean, showPrice: Boolean? = false) {
        findViewById<TextView>(R.id.tvName).text = subjectBean.name
        // A null showPrice counts as false, which leaves tvPrice with whatever the inflated layout
        // supplies.
        if (showPrice == true) {
            // discountprice is preferred over price. For example, discountprice 49 and price 99
            // give "¥49".
            findViewById<TextView>(R.id.tvPrice).text = "¥" + (subjectBean.discountprice ?: subjectBean.price)
        }
    }
}
