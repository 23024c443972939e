/*
 * Shows a list of Course items in a RecyclerView, one inflated row per course. Each bind fills the
 * name, the username-and-start-time line and the subject source, then hides the status label,
 * start button and spacer before showing them again according to the course's livestatus. Tapping
 * a row passes that course to MediaUtils.openCourse. refreshData swaps in a new backing list,
 * while addAll appends to the current one; both redraw every row.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.Course
import com.dorvalix.postgraduatestudent.utils.DateUtils
import com.dorvalix.postgraduatestudent.utils.MediaUtils

class RecentZhiboListAdapter : RecyclerView.Adapter<RecentZhiboListAdapter.RecentZhiboHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until refreshData or addAll runs. refreshData stores
     * the caller's list object itself, so a later addAll appends into that same list.
     */
    private var data: MutableList<Course> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentZhiboHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_recent_zhibo, parent, false)
        return RecentZhiboHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecentZhiboHolder, position: Int) {
        val course = data[position]

        holder.tvName.text = course.name
        holder.tvNameTime.text = "${course.username}  |  ${DateUtils.getHourMinuteDate(course.begindatetime)}"
        holder.tvSource.text = "来源：${course.subject.name}"

        // Holders are recycled, so all three views go back to GONE first; otherwise a row reused
        // from a live or playback course would keep its label and button.
        holder.apply {
            tvLiveStatus.visibility = View.GONE
            btnStart.visibility = View.GONE
            viewSpace.visibility = View.GONE

            // Only "prog" and "playback" show the label, button and spacer; "playbacking" and any
            // other value leave them hidden and write their text into tvNoStart instead.
            if ("prog" == course.livestatus) {
                //进行中
                tvLiveStatus.visibility = View.VISIBLE
                tvLiveStatus.text = "直播中"
                tvNoStart.text = ""

                btnStart.visibility = View.VISIBLE
                viewSpace.visibility = View.VISIBLE
            } else if ("playback" == course.livestatus) {
                tvLiveStatus.visibility = View.VISIBLE
                tvLiveStatus.text = "回放"
                tvNoStart.text = ""

                btnStart.visibility = View.VISIBLE
                viewSpace.visibility = View.VISIBLE
            } else if ("playbacking" == course.livestatus) {
                tvLiveStatus.text = ""
                tvNoStart.text = "回放生成中"
            } else {
                //未开始
                tvLiveStatus.text = ""
                tvNoStart.text = "未开课"
            }
        }

        // The listener captures this bind's course, and each rebind replaces it.
        holder.itemView.setOnClickListener {
            MediaUtils.openCourse(course, holder.itemView.context)
        }
    }

    fun refreshData(list: MutableList<Course>) {
        data = list
        notifyDataSetChanged()
    }

    fun addAll(list: List<Course>) {
        data.addAll(list)
        notifyDataSetChanged()
    }

    class RecentZhiboHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvNameTime: TextView = itemView.findViewById(R.id.tvNameTime)
        val tvSource: TextView = itemView.findViewById(R.id.tvSource)
        val btnStart: TextView = itemView.findViewById(R.id.btnStart)
        val tvLiveStatus: TextView = itemView.findViewById(R.id.tvLiveStatus)
        val tvNoStart: TextView = itemView.findViewById(R.id.tvNoStart)
        val viewSpace: View = itemView.findViewById(R.id.viewSpace)
    }

}
