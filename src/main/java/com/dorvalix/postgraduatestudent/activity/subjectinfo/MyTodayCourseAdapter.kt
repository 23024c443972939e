/*
 * Lists today's courses, one row each, with the name, the teacher username plus start~end time, a
 * live-status indicator and a button that opens the course through MediaUtils. refreshData swaps
 * in the caller's list and redraws; the adapter keeps that reference rather than copying it.
 */
package com.dorvalix.postgraduatestudent.activity.subjectinfo

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.Course
import com.dorvalix.postgraduatestudent.utils.DateUtils
import com.dorvalix.postgraduatestudent.utils.MediaUtils

class MyTodayCourseAdapter : RecyclerView.Adapter<MyTodayCourseAdapter.MyTodayCourseHolder>() {

    /**
     * Starts empty, so the list shows no rows until refreshData is called.
     */
    private var data: List<Course> = listOf()
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyTodayCourseHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_today_course, parent, false)
        return MyTodayCourseHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyTodayCourseHolder, position: Int) {
        val course = data[position]
        holder.tvName.text = course.name
        // Joins username and the two times formatted by DateUtils, with two spaces either side of
        // the bar and "~" between start and end.
        holder.tvUsernameTime.text = "${course.username}  |  " +
                "${DateUtils.getHourMinuteDate(course.begindatetime)}" +
                "~${DateUtils.getHourMinuteDate(course.enddatetime)}"
        // Only livestatus "prog" shows the animated icon; tvStatus goes INVISIBLE, not GONE, so it
        // keeps its space and the row layout does not shift.
        if (course.livestatus == "prog") {
            holder.ivZhiboStatus.visibility = View.VISIBLE
            holder.tvStatus.visibility = View.INVISIBLE
            // Setting the resource on every bind gives a fresh drawable to start; the cast throws
            // ClassCastException if that resource is not an animation-list.
            holder.ivZhiboStatus.setImageResource(R.drawable.mine_course_zhibo_shake_1)
            val drawable = holder.ivZhiboStatus.drawable as AnimationDrawable
            drawable.start()
        } else {
            // Every other status, including null, hides the icon and shows the plain status text.
            holder.ivZhiboStatus.visibility = View.INVISIBLE
            holder.tvStatus.visibility = View.VISIBLE
        }
        // Replaced on each bind so a recycled holder opens the course of its current row, not a
        // previous one.
        holder.btnGoClass.setOnClickListener {
            MediaUtils.openCourse(course, holder.itemView.context)
        }
    }


    fun refreshData(list: List<Course>) {
        this.data = list
        notifyDataSetChanged()
    }

    class MyTodayCourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        val ivZhiboStatus: ImageView = itemView.findViewById(R.id.ivZhiboStatus)
        val tvUsernameTime: TextView = itemView.findViewById(R.id.tvUsernameTime)
        val btnGoClass: TextView = itemView.findViewById(R.id.btnGoClass)
    }


}
