/*
 * Rebuilds its children from a subject list. Each call clears the existing rows, then appends one
 * OrderCourseView per subject in list order and passes showPrice through. An empty list leaves the
 * layout empty.
 */
package com.dorvalix.postgraduatestudent.view.orderview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.dorvalix.postgraduatestudent.modules.SubjectBean

class OrderCourseListView : LinearLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
    }

    fun addList(subjectlist: List<SubjectBean>, showPrice: Boolean? = false) {
        removeAllViews()
        subjectlist.forEach { subjectBean ->
            val view = OrderCourseView(context)
            view.initData(subjectBean, showPrice)
            addView(view)
        }

    }
}
