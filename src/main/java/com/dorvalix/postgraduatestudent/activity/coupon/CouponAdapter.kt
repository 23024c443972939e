/*
 * Binds Coupon items into item_coupon rows showing the amount, the name, a formatted expiry line
 * and a use button. The button's look and state depend on whether the coupon has expired.
 * CouponActivity feeds the adapter through refreshData for a first page and addAll for later
 * pages. Pressing use opens SubjectListActivity with fixed arguments.
 */
package com.dorvalix.postgraduatestudent.activity.coupon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectListActivity
import com.dorvalix.postgraduatestudent.modules.Coupon
import com.dorvalix.postgraduatestudent.utils.DateUtils

class CouponAdapter : RecyclerView.Adapter<CouponAdapter.CouponHolder>() {


    /**
     * After refreshData this is the caller's own list, so addAll appends to that same list.
     */
    private var data: MutableList<Coupon> = ArrayList()

    class CouponHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAmount = itemView.findViewById<TextView>(R.id.tvAmount)
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val tvExpiredatetime = itemView.findViewById<TextView>(R.id.tvExpiredatetime)
        val btnUse = itemView.findViewById<TextView>(R.id.btnUse)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_coupon, parent, false)
        return CouponHolder(
            itemView
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CouponHolder, position: Int) {
        val item = data[position]
        holder.tvAmount.text = "${item.amount}"
        holder.tvName.text = item.name
        holder.tvExpiredatetime.text =
            "${DateUtils.getFormatDateTime(item.expiredatetime, "yyyy.MM.dd HH:mm")}到期"
        // expiredatetime is compared with System.currentTimeMillis, so it is in epoch
        // milliseconds, and a coupon expiring exactly now counts as expired.
        if (item.expiredatetime > System.currentTimeMillis()) {
            //未过期
            holder.btnUse.isEnabled = true
            holder.btnUse.text = "立即使用"
            holder.btnUse.setBackgroundResource(R.drawable.bg_rounded_red_14dp)
        } else {
            // Enabled state, text and background are all set in both branches, because recycled
            // rows keep whatever the last item left.
            holder.btnUse.isEnabled = false
            holder.btnUse.text = "已过期"
            holder.btnUse.setBackgroundResource(R.drawable.bg_rounded_gray_14dp)
        }
        // The listener is set on every row, but a disabled button does not deliver clicks, so only
        // unexpired coupons open the list.
        holder.btnUse.setOnClickListener {
            SubjectListActivity.staartActvity(
                holder.itemView.context,
                "考研系统课",
                "",
                "system"
            )
        }
    }


    fun refreshData(list: MutableList<Coupon>) {
        data = list
        // Every row is redrawn, whether the new list is longer, shorter or empty.
        notifyDataSetChanged()
    }

    fun addAll(list: List<Coupon>) {
        data.addAll(list)
        notifyDataSetChanged()
    }
}
