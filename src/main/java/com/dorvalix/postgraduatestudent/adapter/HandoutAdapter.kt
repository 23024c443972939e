/*
 * Lists handouts by name in a RecyclerView and opens the tapped one in WebViewActivity. The URL is
 * YAConfigManager.openfileBaseUrl followed by the item's url after it passes through
 * StringUtils.encodeStr. refreshData replaces the backing list and addAll appends to it, and both
 * redraw the whole list.
 */
package com.dorvalix.postgraduatestudent.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.common.WebViewActivity
import com.dorvalix.postgraduatestudent.modules.Handout
import com.dorvalix.postgraduatestudent.utils.StringUtils
import com.dorvalix.postgraduatestudent.utils.YAConfigManager
import android.view.View

class HandoutAdapter: RecyclerView.Adapter<HandoutAdapter.HandoutHolder>(){
    private var data: MutableList<Handout> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HandoutHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_handout,parent,false)
        return HandoutHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: HandoutHolder, position: Int) {
        val item = data[position]
        holder.tvName.text = item.name
        holder.itemView.setOnClickListener {
            // The item is captured when the row is bound, so a tap opens the handout that row was
            // last bound to.
            WebViewActivity.startActivity(holder.itemView.context,YAConfigManager.openfileBaseUrl + StringUtils.encodeStr(item.url),item.name)
        }
    }


    class HandoutHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val tvName: TextView = itemView.findViewById(R.id.tvName)
    }

    fun refreshData(list: MutableList<Handout>){
        // Keeps the caller's list object itself, so later addAll calls append to that same list.
        data = list
        notifyDataSetChanged()
    }

    fun addAll(list: List<Handout>){
        data.addAll(list)
        notifyDataSetChanged()
    }
}
