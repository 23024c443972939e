/*
 * Lists subject types, each row showing the type's name and a picture loaded from its url. Tapping
 * a row opens SubjectListActivity for that type with its name, id and codevalue. refreshData
 * replaces the whole list and redraws every row.
 */
package com.dorvalix.postgraduatestudent.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectListActivity
import com.dorvalix.postgraduatestudent.modules.SubjectType

class SubjectTypeAdapter : RecyclerView.Adapter<SubjectTypeAdapter.SubjectTypeHolder>() {
    private var data: List<SubjectType> = ArrayList()

    /**
     * Keeps the caller's list itself, not a copy, and redraws all rows.
     */
    fun refreshData(list: List<SubjectType>) {
        data = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectTypeHolder =
        SubjectTypeHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_subject_type,
                parent, false
            )
        )

    override fun onBindViewHolder(holder: SubjectTypeHolder, position: Int) {
        val type = data[position]
        holder.tvName.text = type.name
        Glide.with(holder.itemView.context)
            .load(type.url)
            .into(holder.ivAvatar)
        // Only the first row in the list gets the free tag; both branches set visibility because
        // holders are reused.
        if (position == 0) {
            holder.ivFreeTag.visibility = View.VISIBLE
        } else {
            holder.ivFreeTag.visibility = View.GONE
        }
        // The listener captures this bind's type, so a reused holder opens the subject it
        // currently shows.
        holder.itemView.setOnClickListener {
            SubjectListActivity.staartActvity(
                holder.itemView.context,
                type.name,
                type.id,
                type.codevalue
            )
        }
    }

    override fun getItemCount(): Int = data.size

    class SubjectTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById<ImageView>(R.id.ivAvatar)
        val ivFreeTag: ImageView = itemView.findViewById<ImageView>(R.id.ivFreeTag)
        val tvName: TextView = itemView.findViewById<TextView>(R.id.tvName)
    }
}
