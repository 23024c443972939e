/*
 * A list layout manager whose layout pass catches IndexOutOfBoundsException and prints the stack
 * trace instead of crashing. The failed pass is not retried here.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表数据在布局中途变化时吞掉 IndexOutOfBoundsException
 */
class LinearLayoutCatchManager(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
