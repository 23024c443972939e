/*
 * Shows a combined-subject picker as a RecyclerView list: a fixed header row with the course name
 * and a purchase-notes button, a fixed middle row, then the subject types and their subjects that
 * refreshData flattens into one list. Subject rows hand SelectedView the ids of selected subjects
 * and the adapter's topcateid set. Its check callback, or an outside call to unCheckedItem,
 * updates both collections, redraws every row and passes the selection map to the registered
 * IEventCallback. refreshData must run to fill the list beyond the two fixed rows.
 */
package com.dorvalix.postgraduatestudent.activity.subjectinfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.alert.CommonPointAlert
import com.dorvalix.postgraduatestudent.modules.SubjectBean
import com.dorvalix.postgraduatestudent.modules.SubjectType
import com.dorvalix.postgraduatestudent.view.multipleapply.FlagView
import com.dorvalix.postgraduatestudent.view.multipleapply.SelectedView

class LianbaoAdapter(val subjectBean: SubjectBean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val FLAG_HEAD = 1001
        const val FLAG_MID = 1002
        const val FLAG_TYPE = 1003
        const val FLAG_SUBJECT = 1004
    }

    /**
     * Flat mix of SubjectType and SubjectBean items, each type followed by its subjects; item i is
     * shown at adapter position i + 2.
     */
    private var data: MutableList<Any> = mutableListOf()
    /**
     * Selected subjects keyed by id; this same map instance is what IEventCallback receives.
     */
    private val mSubjectMap = mutableMapOf<String, SubjectBean>()
    private var mEventCallback: IEventCallback? = null

    /**
     * Seeded with the header course's topcateid by refreshData, then grown and shrunk as subjects
     * are checked and unchecked; SelectedView reads it when binding.
     */
    private var topcateidSet = mutableSetOf<String>()
    /**
     * Lets the caller drop a selection, then redraws all rows so every SelectedView sees the
     * changed sets, and reports the new selection.
     */
    fun unCheckedItem(id: String, topcateid: String) {
        mSubjectMap.remove(id)
        topcateidSet.remove(topcateid)
        notifyDataSetChanged()
        mEventCallback?.selectedSubject(mSubjectMap)
    }
    /**
     * Clears only the topcateid set before appending; the new types and subjects are added after
     * whatever data already holds.
     */
    fun refreshData(list: List<SubjectType>?) {
        topcateidSet.clear()
        // Throws NullPointerException if the header course has no topcateid.
        topcateidSet.add(subjectBean.topcateid!!)
        if (!list.isNullOrEmpty()) {
            for (subjectType in list) {
                data.add(subjectType)
                val subjectpagelist = subjectType.subjectpagelist
                if (!subjectpagelist.isNullOrEmpty()) {
                    for (subject in subjectpagelist) {
                        data.add(subject)
                    }
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Positions 0 and 1 are the fixed rows; later positions look back two places in data, so for
     * data [TypeA, S1, S2], position 2 is FLAG_TYPE and 3 and 4 are FLAG_SUBJECT.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return FLAG_HEAD
        }
        if (position == 1) {
            return FLAG_MID
        }
        if (data[position - 2] is SubjectType) {
            return FLAG_TYPE
        }
        return FLAG_SUBJECT
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            FLAG_HEAD -> {
                val itemView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_lianbao_head, parent, false)
                LianbaoHeadHolder(itemView)
            }
            FLAG_MID -> {
                val itemView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_lianbao_mid, parent, false)
                LianbaoMidHolder(itemView)
            }
            FLAG_TYPE -> {
                val itemView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_lianbao_type, parent, false)
                LianbaoTypeHolder(itemView)
            }
            FLAG_SUBJECT -> {
                val itemView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_lianbao_subject, parent, false)
                LianbaoSubjectHolder(itemView)
            }
            else -> {
                val itemView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_lianbao_mid, parent, false)
                LianbaoMidHolder(itemView)
            }
        }
    }

    /**
     * The two fixed rows are always counted, so an empty list still shows the header and middle
     * rows.
     */
    override fun getItemCount(): Int {
        if (data.isEmpty()) {
            return 2
        } else {
            return (2 + data.size)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            FLAG_HEAD -> {
                holder as LianbaoHeadHolder
                holder.tvFlagName.setData(subjectBean.subjectcatepage?.name)
                holder.tvCourseName.text = subjectBean.name
                // Opens a fixed multi-line purchase-notes alert each time the icon is tapped.
                holder.ivGurchaseNotes.setOnClickListener {
                    CommonPointAlert(
                        holder.itemView.context, "- 购买须知 -",
                        "1. 购买任意考研公共课和专业课联报组合，即可享受联报优惠，详情见联报组合。\n" +
                                "2. 联报组合仅支持整体退课退款不支持单科课程退课退款。\n" +
                                "3. 未购买联报组合，单独购买多门课，不享受该联报优惠。\n" +
                                "4. 联报优惠和优惠券立减可同享"
                    ).show()
                }
            }
            FLAG_MID -> {
                holder as LianbaoMidHolder
            }
            FLAG_TYPE -> {
                holder as LianbaoTypeHolder
                // The cast holds because getItemViewType returned FLAG_TYPE only for a SubjectType
                // at this index.
                holder.flag_view.setData((data[position - 2] as SubjectType).name)
                holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.white
                    )
                )
            }
            FLAG_SUBJECT -> {
                holder as LianbaoSubjectHolder
                val subject = data[position - 2] as SubjectBean
                holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context, R.color.white
                    )
                )
                // The callback captures this row's subject, so a checked id is stored against the
                // subject it was bound with.
                holder.select_view.setData(
                    subject,
                    mSubjectMap.keys,
                    topcateidSet,
                    object : SelectedView.ICheckedCallback {
                        override fun check(isSelected: Boolean, id: String, topcateid: String) {
                            if (isSelected) {
                                topcateidSet.add(topcateid)
                                mSubjectMap[id] = subject
                            } else {
                                topcateidSet.remove(topcateid)
                                mSubjectMap.remove(id)
                            }
                            // Redraws the whole list, not just this row, because the shared sets
                            // can change how every subject row is drawn.
                            notifyDataSetChanged()
                            mEventCallback?.selectedSubject(mSubjectMap)
                        }
                    })
            }
        }
    }

    class LianbaoHeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivGurchaseNotes: ImageView = itemView.findViewById(R.id.ivGurchaseNotes)
        val tvFlagName: FlagView = itemView.findViewById(R.id.tvFlagName)
        val tvCourseName: TextView = itemView.findViewById(R.id.tvCourseName)
    }

    class LianbaoMidHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class LianbaoTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val flag_view: FlagView = itemView.findViewById(R.id.flag_view)
    }

    class LianbaoSubjectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val select_view: SelectedView = itemView.findViewById(R.id.select_view)
    }

    /**
     * Implemented by the screen that needs the current selection after each check, uncheck or
     * unCheckedItem call.
     */
    interface IEventCallback {
        /**选择中的课程
         * key：选中项的 id*/
        fun selectedSubject(subjectMap: MutableMap<String, SubjectBean>)
    }

    fun setEventCallback(eventCallback: IEventCallback) {
        mEventCallback = eventCallback
    }
}
