/*
 * A horizontal strip of Stagepage tags built on a RecyclerView. Taps from the adapter are
 * forwarded to a callback set from outside. The adapter is created once with the view, and setData
 * attaches it and loads the list.
 */
package com.dorvalix.postgraduatestudent.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.adapter.HorizonalTagAdapter
import com.dorvalix.postgraduatestudent.modules.Stagepage
import kotlinx.android.synthetic.main.widget_horizonal_tag_list.view.*

class HorizonalTagList @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Read when a tag is tapped, so a callback set after setData still receives clicks.
    private var horizonalTagListCallback: IHorizonalTagListCallback? = null

    private val horizonalTagAdapter: HorizonalTagAdapter =
        HorizonalTagAdapter(object : HorizonalTagAdapter.ITagAdapterCallback {
            override fun clickTag(stagepage: Stagepage) {
                horizonalTagListCallback?.tagCallback(stagepage)
            }
        })

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_horizonal_tag_list, this)
    }

    fun setData(list: List<Stagepage>) {
        // A new LinearLayoutManager is made on every call, and the same adapter is reattached each
        // time.
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        tagRecyclerView.layoutManager = linearLayoutManager
        tagRecyclerView.adapter = horizonalTagAdapter
        // Hands over a mutable copy so the adapter never shares the caller's list.
        horizonalTagAdapter.refreshData(list.toMutableList())
    }


    fun setCallback(callback: IHorizonalTagListCallback) {
        horizonalTagListCallback = callback
    }

    interface IHorizonalTagListCallback {
        fun tagCallback(stagepage: Stagepage)
    }
}
