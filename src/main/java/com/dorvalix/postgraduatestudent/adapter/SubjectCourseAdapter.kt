/*
 * Draws the courses of one chapter; the list, the highlighted course id and the trial flag are all
 * fixed when the adapter is built. Each row shows the highlighted course in red. Media courses
 * show a duration, and other courses show the username with a date plus a live animation while
 * livestatus is "prog". A tag shows either 试听 or the course's 1-based position. A tap opens the
 * course itself or posts it on EventBus, depending on whether a current course id was given.
 */
package com.dorvalix.postgraduatestudent.adapter

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.Course
import com.dorvalix.postgraduatestudent.utils.DateUtils
import com.dorvalix.postgraduatestudent.utils.EventUtil
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.MediaUtils
import com.dorvalix.postgraduatestudent.utils.TimeUtils

import org.greenrobot.eventbus.EventBus

/**
 * 课程列表adapter
 */
class SubjectCourseAdapter(
        val data: List<Course>, val currentCourseId: String? = "", val showShiting: Boolean? = false
) : RecyclerView.Adapter<SubjectCourseAdapter.SubjectCourseHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectCourseHolder {
        return SubjectCourseHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_subject_course, parent, false)
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: SubjectCourseHolder, position: Int) {
        val course = data[position]

        // 当前课程  红色标识
        if (currentCourseId == course.id) {
            // Both branches set both colors, so a recycled row never keeps red text from another
            // course.
            holder.tvName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_main_red))
            holder.tvTime.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_main_red))
        } else {
            holder.tvName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_input_color))
            holder.tvTime.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_hint_color))
        }
        // 课程名
        holder.tvName.text = course.name
        // 课程时长/时间等
        if ("media" == course.teachway) {
            // Media courses never show the live icon; the tag is always visible for them.
            holder.ivZhiboStatus.visibility = View.GONE
            holder.tvTag.visibility = View.VISIBLE
            if ("2" == course.gallerytype || "3" == course.gallerytype) {
                // A duration is shown only for gallerytype "2" or "3". The string is parsed as a
                // float and truncated, so "125.7" becomes 125 before TimeUtils formats it.
                holder.tvTime.text = if (course.duration.isNullOrEmpty()) {
                    ""
                } else {
                    "时长：" + TimeUtils.getCountDownBySecond(course.duration.toFloat().toInt())
                }
            } else {
                // The text is cleared so a recycled row does not keep another course's duration.
                holder.tvTime.text = ""
            }
        } else {
            // Non-media rows show the username, two spaces, then the creation date as yyyy.MM.dd.
            holder.tvTime.text = course.username + "  " + DateUtils.getFormatDateTime(
                    course.createdatetime, "yyyy.MM.dd"
            )
            // 是否在直播状态
            if (course.livestatus == "prog") {
                holder.ivZhiboStatus.visibility = View.VISIBLE
                // INVISIBLE keeps the tag's space in the layout, unlike GONE, while the live icon
                // takes its place.
                holder.tvTag.visibility = View.INVISIBLE
                // The frame resource is set before the cast, which relies on it being an
                // AnimationDrawable, and start() then runs its frames.
                holder.ivZhiboStatus.setImageResource(R.drawable.mine_course_zhibo_shake_1)
                (holder.ivZhiboStatus.drawable as AnimationDrawable).start()
            } else {
                holder.ivZhiboStatus.visibility = View.GONE
                holder.tvTag.visibility = View.VISIBLE
            }
        }

        // 顺序/试听border
        if (course.audition == "1" && showShiting == true) {
            // 试听
            holder.tvTag.text = "试听"
            // This branch runs only when audition is "1" and the adapter was built with
            // showShiting true, which the chapter adapter does only for its first chapter.
            holder.tvTag.setBackgroundResource(R.drawable.bg_rounded_red_10dp)
            holder.tvTag.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
        } else {
            // 顺序
            holder.tvTag.text = (position + 1).toString()
            holder.tvTag.setBackgroundResource(R.drawable.bg_rounded_f2f2f2_10dp)
            holder.tvTag.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_input_color))
        }

        // 点击课程，播放
        holder.itemView.setOnClickListener {
            // 单课程播放
            if (currentCourseId.isNullOrEmpty()) {
                // With no selected course id, the course opens on its own. Otherwise it is posted
                // as an EVETN_CLICK_COURSE event so a subscriber plays it instead.
                MediaUtils.openCourse(course, holder.itemView.context)
            } else {
                // 发送EventBus, 通知播放新课程
                EventBus.getDefault().post(Events(EventUtil.EVETN_CLICK_COURSE, course))
            }
        }
    }

    class SubjectCourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvTag: TextView = itemView.findViewById(R.id.tvTag)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        val ivPlay: ImageView = itemView.findViewById(R.id.ivPlay)
        val ivZhiboStatus: ImageView = itemView.findViewById(R.id.ivZhiboStatus)
    }
}
