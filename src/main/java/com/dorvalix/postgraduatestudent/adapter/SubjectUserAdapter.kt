/*
 * Lists the users of a subject with name, post and resume text, plus a round avatar. The avatar
 * falls back to a default picture when the user has no head image url. refreshData replaces the
 * list and redraws all rows.
 */
package com.dorvalix.postgraduatestudent.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.SubjectUser

class SubjectUserAdapter : RecyclerView.Adapter<SubjectUserAdapter.SubjectUserHolder>() {
    private var data: List<SubjectUser> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectUserHolder {
        return SubjectUserHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_subject_user,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: SubjectUserHolder, position: Int) {
        val user = data[position]
        // Texts are set on every bind so a reused holder never keeps an earlier user's values.
        holder.tvName.text = user.username
        holder.tvDesc.text = user.post
        holder.tvIntroduce.text = user.resume
        // isNullOrEmpty sends both a null and an empty url to the default image.
        if (user.headimgurl.isNullOrEmpty()) {
            // An earlier user's load still on the way would replace it.
            Glide.with(holder.itemView.context).clear(holder.ivAvatar)
            holder.ivAvatar.setImageResource(R.mipmap.ic_head_default)
        } else {
            // CircleCrop makes the avatar round, and override(100, 100) decodes it at that size in
            // pixels whatever the view's size.
            Glide.with(holder.itemView.context)
                .load(user.headimgurl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .override(100, 100)
                .into(holder.ivAvatar)
        }
    }

    /**
     * Keeps the caller's list, not a copy, so any later change to that list shows only after
     * another notify.
     */
    fun refreshData(list: List<SubjectUser>) {
        data = list
        notifyDataSetChanged()
    }


    class SubjectUserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById<ImageView>(R.id.ivAvatar)
        val tvName: TextView = itemView.findViewById<TextView>(R.id.tvName)
        val tvDesc: TextView = itemView.findViewById<TextView>(R.id.tvDesc)
        val tvIntroduce: TextView = itemView.findViewById<TextView>(R.id.tvIntroduce)
    }
}
