/*
 * Lists SubjectBean rows, each showing name, price, sales count, enrolled users, a date range and,
 * while a sale deadline lies ahead, a live countdown. Each holder owns at most one countdown
 * timer: binding cancels the previous one before possibly starting a new one, and onViewRecycled
 * cancels it when the row is set aside, so a reused row does not keep counting for an earlier
 * subject. Tapping a row opens the subject's detail screen by id.
 */
package com.dorvalix.postgraduatestudent.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectInfoActivity
import com.dorvalix.postgraduatestudent.modules.SubjectBean
import com.dorvalix.postgraduatestudent.utils.DateUtils
import com.dorvalix.postgraduatestudent.view.SubjectUserView
import com.dorvalix.postgraduatestudent.view.TimeSecondCountColorTimer
import com.dorvalix.postgraduatestudent.view.subjectview.PriceView

class SubjectAdapter : RecyclerView.Adapter<SubjectAdapter.SubjectHolder>() {
    private var data: MutableList<SubjectBean> = mutableListOf()

    /**
     * Keeps the caller's list itself, not a copy, and redraws every row.
     */
    fun refreshData(list: MutableList<SubjectBean>) {
        data = list
        notifyDataSetChanged()
    }

    fun addAll(list: MutableList<SubjectBean>) {
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SubjectHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_subject, parent, false)
        return SubjectHolder(itemView)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(
        holder: SubjectHolder,
        position: Int
    ) {
        val bean = data[position]
        holder.tvName.text = bean.name
        holder.mPriceView.setPriceData(bean.discountprice, bean.price)

        // A numbercount of 0 means no sales limit, so only the sold count shows; e.g. limit 50 and
        // 12 sold shows both figures.
        if (bean.numbercount != 0) {
            holder.tvCount.text =
                "限售" + bean.numbercount + "人  已售" + bean.sellcount + "人"
        } else {
            holder.tvCount.text =
                "已售" + bean.sellcount + "人"
        }

        holder.userView.setData(bean.userlist)

        //取消计时器
        holder.timer?.cancel()
        //优惠倒计时
        if (bean.saledeadlinedatetime != null &&
            bean.saledeadlinedatetime!! > System.currentTimeMillis()
        ) {
            // Countdown appears only while the deadline is still in the future; otherwise the view
            // is removed from layout.
            holder.tvTimeDown.visibility = View.VISIBLE
            // Remaining time in milliseconds, read from the clock again; e.g. a deadline 90
            // seconds ahead gives about 90000.
            val totalTime = bean.saledeadlinedatetime!! - System.currentTimeMillis()
            holder.timer = TimeSecondCountColorTimer(
                totalTime,
                41,
                holder.tvTimeDown,
                "剩",
                ContextCompat.getColor(holder.itemView.context, R.color.color_main_red),
                "结束"
            )
            holder.timer?.start()
        } else {
            holder.tvTimeDown.visibility = View.GONE
        }

        // Start is shown with year, end with month and day only, joined by a dash; both timestamps
        // must be non-null or binding throws.
        holder.tvTime.text =
            DateUtils.getFormatDateTime(bean.begindatetime!!, "yyyy.MM.dd") + "-" + DateUtils.getFormatDateTime(
                bean.enddatetime!!,
                "MM.dd"
            )

        holder.itemView.setOnClickListener {
            // The id is asserted non-null, so a bean without one throws on tap.
            SubjectInfoActivity.startActivity(holder.itemView.context, bean.id!!)
        }
    }

    // A row put aside for reuse stops its countdown; the next bind starts its own.
    override fun onViewRecycled(holder: SubjectHolder) {
        holder.timer?.cancel()
    }

    class SubjectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val mPriceView =
            itemView.findViewById<PriceView>(R.id.mPriceView)
        val tvCount = itemView.findViewById<TextView>(R.id.tvCount)
        val tvTimeDown = itemView.findViewById<TextView>(R.id.tvTimeDown)
        val userView = itemView.findViewById<SubjectUserView>(R.id.userView)
        val tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        /**
         * Null until a bind finds a future deadline; kept on the holder so the next bind or
         * recycle can cancel it.
         */
        var timer: TimeSecondCountColorTimer? = null
    }
}
