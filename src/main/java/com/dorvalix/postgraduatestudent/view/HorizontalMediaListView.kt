/*
 * A RecyclerView that lists MediaBean items horizontally through a HorizontalMediaAdapter.
 * initView has to run first. Before it, setData and addMedia do nothing and getData returns null.
 */
package com.dorvalix.postgraduatestudent.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvalix.postgraduatestudent.adapter.HorizontalMediaAdapter
import com.dorvalix.postgraduatestudent.modules.MediaBean

class HorizontalMediaListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var horizontalMediaAdapter: HorizontalMediaAdapter? = null

    fun initView(status: Int, mediaListener: HorizontalMediaAdapter.IClickMediaListener?) {
        // A second call makes a new adapter, and items from the old one are dropped.
        horizontalMediaAdapter = HorizontalMediaAdapter(status, mediaListener)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = horizontalMediaAdapter
    }

    fun setData(mediaList: MutableList<MediaBean>) {
        // The list goes to the adapter as passed, with no copy made here.
        horizontalMediaAdapter?.refreshData(mediaList)
    }

    fun addMedia(mediaBean: MediaBean) {
        horizontalMediaAdapter?.addItem(mediaBean)
    }

    fun getData(): MutableList<MediaBean>? {
        // Returns the adapter's list, or null before initView.
        return horizontalMediaAdapter?.getMediaList()
    }
}
