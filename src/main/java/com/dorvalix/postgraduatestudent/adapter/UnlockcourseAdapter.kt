/*
 * Lists courses as numbered rows, each with an action button that opens either the homework
 * writing screen or the reading screen for that course. The button's label follows an adapter-wide
 * completion status given to refreshData. When WorkCache holds a draft for the course, the label
 * is replaced and the button turns red for editing the draft. refreshData replaces the list and
 * status, and addAll appends more courses to the current list.
 */
package com.dorvalix.postgraduatestudent.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.work.WorkReadActivity
import com.dorvalix.postgraduatestudent.activity.work.WorkWriteActivity
import com.dorvalix.postgraduatestudent.modules.Course
import com.dorvalix.postgraduatestudent.utils.WorkCache

class UnlockcourseAdapter : RecyclerView.Adapter<UnlockcourseAdapter.UnlockcourseHolder>() {
    /**
     * 0 labels every button as writing homework; any other value labels them as view.
     */
    private var mWorkcompletestatus = 0
    private var data = mutableListOf<Course>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnlockcourseHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_unlockcourse, parent, false)
        return UnlockcourseHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: UnlockcourseHolder, position: Int) {
        val course = data[position]
        // Numbers come from the row position, so the first row shows 1 whatever the course data.
        holder.tvSeq.text = (position + 1).toString()
        holder.tvName.text = course.name
        if (course.workreplystatus == "1") {
            holder.tvStatus.visibility = View.VISIBLE
        } else {
            holder.tvStatus.visibility = View.GONE
        }
        if (mWorkcompletestatus == 0) {
            holder.btnTask.text = "写作业"
        } else {
            holder.btnTask.text = "查看"
        }
        // Checked after the status label so that a saved draft overrides it; both branches set
        // background and text colour because holders are reused.
        if (WorkCache.isContain(course.id)) {
            holder.btnTask.text = "修改草稿"
            holder.btnTask.setBackgroundResource(R.drawable.bg_rounded_red_14dp)
            holder.btnTask.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.white
                )
            )
        } else {
            holder.btnTask.setBackgroundResource(R.drawable.bg_rounded_white_gray_box_14dp)
            holder.btnTask.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.text_input_color
                )
            )
        }
        holder.btnTask.setOnClickListener {
            // Which screen opens depends only on the course's own reply status, not on the label
            // shown: "0" writes, anything else reads.
            if (course.workreplystatus == "0") {
                WorkWriteActivity.startActivity(holder.itemView.context, course.id)
            } else {
                WorkReadActivity.startActivity(holder.itemView.context, course.id)
            }
        }
    }

    fun refreshData(list: MutableList<Course>, workcompletestatus: Int) {
        data = list
        mWorkcompletestatus = workcompletestatus
        notifyDataSetChanged()
    }

    /**
     * Appends to the list held now; after refreshData that is the caller's own list, so the caller
     * sees the added courses too.
     */
    fun addAll(list: List<Course>){
        data.addAll(list)
        notifyDataSetChanged()
    }

    class UnlockcourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSeq: TextView = itemView.findViewById<TextView>(R.id.tvSeq)
        val tvName: TextView = itemView.findViewById<TextView>(R.id.tvName)
        val tvStatus: TextView = itemView.findViewById<TextView>(R.id.tvStatus)
        val btnTask: TextView = itemView.findViewById<TextView>(R.id.btnTask)
    }
}
