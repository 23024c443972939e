/*
 * Lists user comments on a course: each row shows the commenter's name, the creation time
 * formatted as yyyy.MM.dd HH:mm:ss, the comment text and an avatar. refreshData swaps in a whole
 * new list and redraws every row, and no row reacts to taps.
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
import com.dorvalix.postgraduatestudent.modules.CommentBean
import com.dorvalix.postgraduatestudent.utils.DateUtils

/**
 * 课程用户评论列表adapter
 */
class SubjectCommentAdapter : RecyclerView.Adapter<SubjectCommentAdapter.SubjectCommentHolder>() {

    private var data: List<CommentBean> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectCommentHolder {
        return SubjectCommentHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_subject_user, parent, false)
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: SubjectCommentHolder, position: Int) {
        val bean = data[position]
        holder.tvName.text = bean.commentusername
        holder.tvDesc.text =
            DateUtils.getFormatDateTime(bean.createdatetime, "yyyy.MM.dd HH:mm:ss")
        holder.tvIntroduce.text = bean.content
        // 头像
        val userimg = bean.userimg
        // A null or empty image url shows the default head icon instead of starting a Glide load.
        if (userimg.isNullOrEmpty()) {
            holder.ivAvatar.setImageResource(R.mipmap.ic_head_default)
        } else {
            // Glide loads the url, crops it to a circle and decodes it at 100 by 100 pixels before
            // placing it in the avatar view.
            Glide.with(holder.itemView.context).load(userimg)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .override(100, 100).into(holder.ivAvatar)
        }
    }

    /**
     * 更新数据源
     */
    fun refreshData(list: List<CommentBean>) {
        data = list
        // No diff is done; every visible row is rebound from the new list.
        notifyDataSetChanged()
    }

    class SubjectCommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
        val tvIntroduce: TextView = itemView.findViewById(R.id.tvIntroduce)
    }
}
