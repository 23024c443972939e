/*
 * Shows chapters as rows that open and close, each holding a nested vertical course list drawn by
 * SubjectCourseAdapter. The refresh methods replace the chapter list and the chosen course id, and
 * then redraw every row. Whether a row is open is kept on each ChapterBean, so it survives
 * rebinding and recycling. A tap flips that flag; if the chapter has no courses yet, getCourseList
 * fetches them, and when the request ends notifyChapterChanged rebinds the row so onBindViewHolder
 * shows the flag and the list.
 */
package com.dorvalix.postgraduatestudent.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.modules.ChapterBean
import com.dorvalix.postgraduatestudent.modules.Course
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.GsonUtils

/**
 * 课程章节列表adapter
 */
class SubjectChapterAdapter : RecyclerView.Adapter<SubjectChapterAdapter.ChapterHolder>() {

    /**
     * Only refreshData replaces this list, and this class never changes it in place;
     * notifyChapterChanged finds rows in it by object identity.
     */
    private var data: List<ChapterBean> = arrayListOf()
    /**
     * Handed to every nested course adapter at bind time; while it is empty, tapping a nested
     * course opens that course directly instead of posting an event.
     */
    private var choosedCourseId: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterHolder {
        return ChapterHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_subject_chapter, parent, false)
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ChapterHolder, position: Int) {
        val chapterBean = data[position]
        holder.tvName.text = chapterBean.name
        // A fresh layout manager and adapter are made on every bind, so a recycled holder never
        // keeps the previous chapter's courses.
        holder.courseRecyclerView.layoutManager = LinearLayoutManager(holder.itemView.context, RecyclerView.VERTICAL, false)
        val adapter = if (chapterBean.courseList.isNullOrEmpty()) {
            // Only the chapter at position 0 lets its courses show the trial tag; every other
            // chapter numbers its courses.
            SubjectCourseAdapter(arrayListOf(), choosedCourseId, position == 0)
        } else {
            SubjectCourseAdapter(chapterBean.courseList, choosedCourseId, position == 0)
        }
        holder.courseRecyclerView.adapter = adapter
        // 是否展开
        if (chapterBean.isOpenUp) {
            holder.courseRecyclerView.visibility = View.VISIBLE
            holder.ivOpenUp.setImageResource(R.mipmap.ic_up_arrow)
        } else {
            holder.courseRecyclerView.visibility = View.GONE
            holder.ivOpenUp.setImageResource(R.mipmap.ic_down_arrow)
        }
        // 点击展开
        holder.itemView.setOnClickListener {
            // The flag flips before any load, so the rebind after a fetch shows the new state:
            // tapping a closed empty chapter sets it open, and once the courses arrive the row is
            // visible with the up arrow.
            chapterBean.isOpenUp = !chapterBean.isOpenUp

            if (chapterBean.courseList.isNullOrEmpty()) {
                // With no courses loaded, every tap starts a new request, even one that collapses
                // the row. The answer goes to this chapter, wherever the list now holds it.
                getCourseList(chapterBean)
            } else {
                if (chapterBean.isOpenUp) {
                    holder.courseRecyclerView.visibility = View.VISIBLE
                    holder.ivOpenUp.setImageResource(R.mipmap.ic_up_arrow)
                } else {
                    holder.courseRecyclerView.visibility = View.GONE
                    holder.ivOpenUp.setImageResource(R.mipmap.ic_down_arrow)
                }
            }
        }
    }

    /**
     * 获取课程列表
     */
    private fun getCourseList(chapter: ChapterBean) {
        YAApplication.instances.request.getSubjectcataloglist(chapter.id)
            .enqueue(object : CustomCallback("getSubjectcataloglist") {
                override fun onResponseSucceed(data: Any) {
                    val list = GsonUtils.fromAnytoList(data, Array<Course>::class.java)
                    // The courses are stored on the bean itself, so the next bind of this chapter
                    // passes them to its nested adapter.
                    chapter.courseList = list
                    notifyChapterChanged(chapter)
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    // The row is still rebound on error so the flipped flag shows; courseList
                    // stays empty, so the next tap requests again.
                    notifyChapterChanged(chapter)
                }
            })
    }

    // Rebinds the chapter's row, wherever the list now holds it.
    private fun notifyChapterChanged(chapter: ChapterBean) {
        // Matches by identity, not equality. It yields -1 if a refresh has since dropped this
        // chapter, and then nothing is redrawn.
        val position = data.indexOfFirst { it === chapter }
        if (position >= 0) notifyItemChanged(position)
    }

    /**
     * 更新数据源
     */
    fun refreshData(list: List<ChapterBean>) {
        data = list
        notifyDataSetChanged()
    }

    /**
     * 更新数据源
     */
    fun refreshData(list: List<ChapterBean>, courseId: String) {
        // The id is set before the redraw so every row binds its nested adapter with the new id.
        choosedCourseId = courseId
        data = list
        notifyDataSetChanged()
    }

    /**
     * 更新CourseId
     */
    fun refreshCourseId(courseId: String) {
        choosedCourseId = courseId
        // Every row is redrawn because each nested adapter gets the id only when it is built at
        // bind time.
        notifyDataSetChanged()
    }

    class ChapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val ivOpenUp: ImageView = itemView.findViewById(R.id.ivOpenUp)
        val courseRecyclerView: RecyclerView = itemView.findViewById(R.id.courseRecyclerView)
    }
}
