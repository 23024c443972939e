/*
 * Shows Stagepage names as tags and highlights one of them at a time. The selected index mPosition
 * starts at 0, so the first tag looks selected before any tap. Tapping a tag stores its position,
 * redraws every row so the old highlight is cleared, and passes the Stagepage to the optional
 * callback.
 */
package com.dorvalix.postgraduatestudent.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.Stagepage

class HorizonalTagAdapter(private val tagAdapterCallback: HorizonalTagAdapter.ITagAdapterCallback?) : RecyclerView.Adapter<HorizonalTagAdapter.HorizonalTagHolder>() {
    private var data: MutableList<Stagepage> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizonalTagHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_horizonal_tag,parent,false)
        return HorizonalTagHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: HorizonalTagHolder, position: Int) {
        val entity = data[position]
        holder.tag_name.text = entity.name

        // Both branches set the background and the text colour, so a recycled holder never keeps
        // the previous row's look.
        if(mPosition == position){
            holder.tag_name.setBackgroundResource(R.drawable.bg_rounded_red_gray_box_18dp)
            holder.tag_name.setTextColor(ContextCompat.getColor(holder.itemView.context,R.color.color_main_red))
        }else{
            holder.tag_name.setBackgroundResource(R.drawable.bg_rounded_f2f2f2_18dp)
            holder.tag_name.setTextColor(ContextCompat.getColor(holder.itemView.context,R.color.text_normal_color))
        }

        holder.tag_name.setOnClickListener {
            mPosition = position
            notifyDataSetChanged()
            // With a null callback, a tap still moves the highlight but reports nothing.
            tagAdapterCallback?.clickTag(entity)
        }
    }

    class HorizonalTagHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val tag_name: TextView = itemView.findViewById(R.id.tag_name)
    }

    fun refreshData(list: MutableList<Stagepage>){
        // mPosition is not reset here, so the tag at the previously selected index stays
        // highlighted in the new list.
        data = list
        notifyDataSetChanged()
    }

    private var mPosition = 0


    /**
     * 执行点击标签的回调
     */
    interface ITagAdapterCallback {
        fun clickTag(stagepage: Stagepage)
    }
}
