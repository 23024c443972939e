/*
 * Feeds a RecyclerView with two fixed rows followed by one row per SubjectBean: position 0 shows
 * the courses handed to setHeadData, position 1 is a static middle section, and every later
 * position maps to data[position - 2]. getItemViewType picks the layout from the position alone,
 * and onCreateViewHolder inflates the matching holder, so onBindViewHolder can cast holders by
 * position. The course list and the subject list are stored separately and can arrive in either
 * order.
 */
package com.dorvalix.postgraduatestudent.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectStudyActivity
import com.dorvalix.postgraduatestudent.alert.WechatQRCodeAlert
import com.dorvalix.postgraduatestudent.modules.Course
import com.dorvalix.postgraduatestudent.modules.SubjectBean
import com.dorvalix.postgraduatestudent.view.SubjectUserView
import com.dorvalix.postgraduatestudent.view.TodayCourseView

class MyStudyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_MYSTUDY_HEAD = 1001
        private const val TYPE_MYSTUDY_MIDDLE = 1002
        private const val TYPE_MYSTUDY_ITEM = 1003
    }

    /**
     * Courses for the header row; until setHeadData is called the header is bound with this empty
     * list.
     */
    private var courseList: MutableList<Course> = mutableListOf()
    private var data: MutableList<SubjectBean> = mutableListOf()

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show on the next
     * bind; every row is redrawn.
     */
    fun refreshData(list: MutableList<SubjectBean>) {
        data = list
        notifyDataSetChanged()
    }

    /**
     * Appends to the current list, which after refreshData is the caller's own list, so that list
     * grows too.
     */
    fun addAll(list: MutableList<SubjectBean>) {
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Only row 0 is redrawn, since the courses feed the header alone.
     */
    fun setHeadData(courses: MutableList<Course>) {
        this.courseList = courses
        notifyItemChanged(0)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == TYPE_MYSTUDY_HEAD) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_mystudy_head, parent, false)
            MystudyHeaderHolder(view)
        } else if (viewType == TYPE_MYSTUDY_MIDDLE) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_mystudy_middle, parent, false)
            MystudyMiddleHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_my_study, parent, false)
            MystudyHolder(view)
        }
    }

    /**
     * Two extra rows for header and middle, so an empty subject list still shows both.
     */
    override fun getItemCount(): Int = data.size + 2

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (position == 0) {
            (holder as MystudyHeaderHolder).todayCourseView.setData(courseList)
        } else if (position == 1) {
            // The middle row has nothing to bind; the cast only checks the holder type.
            holder as MystudyMiddleHolder
        } else {
            // Offset by the two fixed rows: position 2 is the first subject.
            val bean = data[position - 2]
            holder as MystudyHolder
            holder.tvName.text = bean.name

            val totalTimes =
                "已学习" + bean.unlocksubjectcourserelcount + "/" + bean.medianum + "课次"
            // Colors the part between the three-character prefix and the two-character suffix;
            // e.g. 5 of 12 gives a 9-character text whose span 3..7 covers "5/12".
            val sp = SpannableStringBuilder(totalTimes)
            sp.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.color_main_red
                    )
                ),
                3,
                totalTimes.length - 2,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            holder.tvTime.text = sp

            //学生头像
            holder.userView.setData(bean.userlist)
            // Both id and name are asserted non-null here, so a bean missing either throws when
            // the row is tapped.
            holder.itemView.setOnClickListener {
                SubjectStudyActivity.startActivity(
                    holder.itemView.context,
                    bean.id!!,
                    bean.name!!
                )
            }
            holder.btnEnterClass.setOnClickListener {
                WechatQRCodeAlert(holder.itemView.context, bean.serviceinfo).show()
            }
        }
    }

    class MystudyHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val todayCourseView = itemView.findViewById<TodayCourseView>(R.id.todayCourseView)
    }

    class MystudyMiddleHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class MystudyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val userView = itemView.findViewById<SubjectUserView>(R.id.userView)
        val tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        val btnStartStudy = itemView.findViewById<TextView>(R.id.btnStartStudy)
        val btnEnterClass = itemView.findViewById<TextView>(R.id.btnEnterClass)
    }

    /**
     * Must agree with onBindViewHolder, which casts holders by the same positions.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_MYSTUDY_HEAD
        } else if (position == 1) {
            TYPE_MYSTUDY_MIDDLE
        } else {
            TYPE_MYSTUDY_ITEM
        }
    }
}
