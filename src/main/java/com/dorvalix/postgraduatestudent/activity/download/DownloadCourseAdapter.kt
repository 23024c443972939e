/*
 * Shows downloaded items in a RecyclerView, and the constructor tag decides whether each row is a
 * subject summary or a single course. A mode string switches row taps between opening content and
 * toggling a check mark. Toggled keys build up in a set that the caller reads through
 * getChoosedId. refreshData supplies the list, setcheckStatus switches the mode, and checkedAll
 * and cancelCheckedAll change the whole selection at once; each of these rebinds every row.
 */
package com.dorvalix.postgraduatestudent.activity.download

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.zhibo.VideoCourseActivity
import com.dorvalix.postgraduatestudent.activity.zhibo.ZhiboActivity
import com.dorvalix.postgraduatestudent.utils.FileUtils

/**
 * Lists downloaded items. With tag FLAG_SUBJECT each row is a subject keyed by subjectid; with
 * any other tag each row is a single course keyed by id. The selection, the "current" label and
 * the click handling all follow this split.
 */
class DownloadCourseAdapter(val tag: Int) : RecyclerView.Adapter<DownloadCourseAdapter.DownloadCourseHolder>() {

    companion object {
        const val TYPE_NOTSELECTABLE = "not_selectable"
        const val TYPE_SELECTABLE = "selectable"
    }

    private var data: List<DownloadCourse> = ArrayList()
    /**
     * Compared against the two companion constants: the bind step shows the check mark only for
     * TYPE_SELECTABLE, and the click handler opens content only for TYPE_NOTSELECTABLE.
     */
    private var mType = TYPE_NOTSELECTABLE

    /**
     * Holds subjectid values when tag is FLAG_SUBJECT and id values otherwise. Insertion order is kept.
     */
    private val chooseIds: MutableSet<String> = LinkedHashSet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadCourseHolder {
        return DownloadCourseHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_download_course, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: DownloadCourseHolder, position: Int) {
        val downloadCourse = data[position]
        if (tag == DownloadActivity.FLAG_SUBJECT) {
            holder.tvName.text = downloadCourse.subjectname
            val childrencount = downloadCourse.childrencount.toString()
            val totalsize = downloadCourse.totalsize
            // For childrencount 3 this builds "已下载3个文件  " followed by the size text. totalsize
            // must be non-null here, or the !! throws during binding.
            val info = "已下载" + childrencount + "个文件" + "  " + FileUtils.getNetFileSizeDescription(totalsize!!)
            val spanStr = SpannableStringBuilder(info)
            // The span starts at index 3, right after the three-character prefix, and covers as
            // many characters as the count has digits. For a count of 12 it colours indices 3 to
            // 4, so only the number turns red.
            spanStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(holder.itemView.context, R.color.color_main_red)), 3, downloadCourse.childrencount.toString().length + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            holder.tvDesc.text = spanStr

            // The label is decided again on every bind, so a recycled holder that showed it for
            // another subject gets hidden again.
            when (downloadCourse.subjectid) {
                DownloadUtils.getCurrentLearningSubjectID() -> {
                    holder.tvCurrentLean.visibility = View.VISIBLE
                }
                else -> {
                    holder.tvCurrentLean.visibility = View.GONE
                }
            }
        } else {
            holder.tvName.text = downloadCourse.name
            // size must be non-null, which holds once DownloadService has stored the task's total
            // bytes on completion.
            holder.tvDesc.text = downloadCourse.username + "  " + FileUtils.getNetFileSizeDescription(downloadCourse.size!!)
            when (downloadCourse.id) {
                DownloadUtils.getCurrentLearningCourseID() -> {
                    holder.tvCurrentLean.visibility = View.VISIBLE
                }
                else -> {
                    holder.tvCurrentLean.visibility = View.GONE
                }
            }
        }
        /**
         * 控制CheckBox选择的显示与隐藏
         */
        when (mType) {
            TYPE_SELECTABLE -> holder.ivCheck.visibility = View.VISIBLE
            else -> holder.ivCheck.visibility = View.GONE
        }
        //控制CheckBox的选中状态
        when (tag) {
            // The check state is always read back from chooseIds rather than kept in the view,
            // because holders are reused for other positions.
            DownloadActivity.FLAG_SUBJECT -> holder.ivCheck.isSelected = chooseIds.contains(downloadCourse.subjectid)
            else -> holder.ivCheck.isSelected = chooseIds.contains(downloadCourse.id)
        }

        // A new listener is set on every bind so that it captures this position's downloadCourse
        // and not one from an earlier bind of the same holder.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mType == TYPE_NOTSELECTABLE) {
                    if (tag == DownloadActivity.FLAG_SUBJECT) {
                        // The current-learning id is stored before the next screen opens, so later
                        // binds of this list mark that subject.
                        DownloadUtils.updateCurrentLearningSubcjetID(downloadCourse.subjectid)
                        DownloadActivity.startActivity(holder.itemView.context, downloadCourse.subjectid)
                    } else {
                        DownloadUtils.updateCurrentLearningCourseID(downloadCourse.id)
                        // 直播
                        if (downloadCourse.detailtype == "subject") {
                            ZhiboActivity.startActivity(
                                holder.itemView.context,
                                downloadCourse.id,
                                downloadCourse.subjectid,
                                downloadCourse.path
                            )
                        } else {
                            VideoCourseActivity.startActivity(
                                holder.itemView.context,
                                downloadCourse.subjectid,
                                downloadCourse.id,
                                downloadCourse.teachway,
                                downloadCourse.path
                            )
                        }
                    }
                } else {
                    // The view is flipped directly and no notify follows, so the check mark and
                    // the set entry change together without a rebind.
                    holder.ivCheck.isSelected = !holder.ivCheck.isSelected
                    if (tag == DownloadActivity.FLAG_SUBJECT) {
                        if (chooseIds.contains(downloadCourse.subjectid)) {
                            chooseIds.remove(downloadCourse.subjectid)
                        } else {
                            chooseIds.add(downloadCourse.subjectid)
                        }

                    } else {
                        if (chooseIds.contains(downloadCourse.id)) {
                            chooseIds.remove(downloadCourse.id)
                        } else {
                            chooseIds.add(downloadCourse.id)
                        }
                    }
                }
            }
        })
    }

    fun refreshData(list: List<DownloadCourse>) {
        this.data = list
        notifyDataSetChanged()
    }

    /**
     * Leaving selection mode clears the chosen ids, so the next time it is entered it starts
     * empty; entering it keeps any ids already chosen.
     */
    fun setcheckStatus(type: String) {
        this.mType = type
        if (type == TYPE_NOTSELECTABLE) {
            chooseIds.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * The set ignores duplicates, so calling this again, or after single taps, adds no repeated
     * keys.
     */
    fun checkedAll() {
        data.forEach {
            if (tag == DownloadActivity.FLAG_SUBJECT) {
                chooseIds.add(it.subjectid)
            } else {
                chooseIds.add(it.id)
            }
        }
        notifyDataSetChanged()
    }

    fun cancelCheckedAll() {
        chooseIds.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own set, so the caller sees later toggles and any change it makes
     * affects the check marks on the next bind.
     */
    fun getChoosedId() = chooseIds

    class DownloadCourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The !! makes a missing view id in the row layout fail as soon as the holder is created.
         */
        val ivCheck = itemView.findViewById<ImageView>(R.id.ivCheck)!!
        val tvName = itemView.findViewById<TextView>(R.id.tvName)!!
        val tvDesc = itemView.findViewById<TextView>(R.id.tvDesc)!!
        val tvCurrentLean = itemView.findViewById<TextView>(R.id.tvCurrentLean)!!
    }
}
