/*
 * Binds a list of SubjectOrder records into order rows and changes the buttons, colours and
 * description text depending on whether an order's status is "init". Rows in that state run a
 * countdown to expiredatetime, and each holder keeps its own countdown. The timer is cancelled on
 * every rebind and on recycle, so a reused row never keeps an old order's countdown. The cancel
 * button sends an ordercancel request, and on success the matching ids are dropped from the list
 * and the list is redrawn. refreshData replaces the list and addAll appends to it.
 */
package com.dorvalix.postgraduatestudent.activity.order

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectListActivity
import com.dorvalix.postgraduatestudent.alert.PaymentAlert
import com.dorvalix.postgraduatestudent.modules.SubjectOrder
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.view.TimeSecondCountColorTimer
import com.dorvalix.postgraduatestudent.view.orderview.OrderCourseListView

class OrderAdapter : RecyclerView.Adapter<OrderAdapter.OrderHolder>() {
    /**
     * Backing list for every row. It is replaced by refreshData, extended by addAll and pruned by
     * ordercancel, and each of these calls notifyDataSetChanged afterwards.
     */
    private var data: MutableList<SubjectOrder> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false)
        return OrderHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        val item = data[position]
        holder.tvPayStatus.text = item.statusname
        holder.tvAmount.text = item.amount.toString()
        holder.tvCount.text = "共计${item.subjectproductList.size}件商品，应付"
        // A holder may last have shown another order. Stopping its old countdown here keeps a
        // stale timer from going on writing into this row's tvDesc.
        if (holder.timer != null) holder.timer!!.cancel()
        if (item.status == "init") { //待付款
            holder.btnOther.visibility = View.GONE
            holder.btnPay.visibility = View.VISIBLE
            holder.btnCancel.visibility = View.VISIBLE
            holder.tvPayStatus.setTextColor(Color.parseColor("#C02725"))
            holder.tvDesc.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.color_main_red
                )
            )
            // Milliseconds left before the order expires. For example, an expiry of 1,000,000 with
            // the clock at 940,000 gives 60,000.
            val last = item.expiredatetime - System.currentTimeMillis()
            holder.timer = TimeSecondCountColorTimer(
                last,
                41,
                holder.tvDesc,
                prefixStr = "请在",
                timeColor = ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.color_main_red
                ),
                endStr = "内完成支付，超时订单将被自动取消哦~"
            )
            holder.timer?.start()
        } else {
            holder.btnOther.visibility = View.VISIBLE
            holder.btnPay.visibility = View.GONE
            holder.btnCancel.visibility = View.GONE
            holder.tvPayStatus.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.text_normal_color
                )
            )
            holder.tvDesc.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.text_hint_color
                )
            )
            // Fixed text overwrites any countdown text left from an earlier bind of this holder.
            holder.tvDesc.text = "学习永无止境，加油吧少年~"
        }
        holder.llSubject.addList(item.subjectproductList)
        holder.btnPay.setOnClickListener {
            PaymentAlert(holder.itemView.context, item.id, false).show()
        }
        holder.btnCancel.setOnClickListener {
            ordercancel(item.id)
        }
        // Only "init" orders open the detail screen, so taps on other rows do nothing.
        holder.itemView.setOnClickListener {
            if (item.status == "init") {
                OrderDetailActivity.startActivity(holder.itemView.context, item.id)
            }
        }
        holder.btnOther.setOnClickListener {
            SubjectListActivity.staartActvity(
                holder.itemView.context,
                "考研系统课",
                "",
                "system"
            )
        }
    }

    /**
     * Only the success callback touches the list, so a failed request leaves the row in place.
     */
    private fun ordercancel(orderId: String) {
        YAApplication.instances.request.ordercancel(orderId)
            .enqueue(object : CustomCallback("ordercancel") {
                override fun onResponseSucceed(data: Any) {
                    // The qualified name is needed because the callback's own parameter called
                    // data hides the adapter's field. removeAll drops every entry with this id,
                    // duplicates included.
                    this@OrderAdapter.data.removeAll { it.id == orderId }
                    notifyDataSetChanged()
                }
            })
    }

    /**
     * 刷新数据
     */
    fun refreshData(records: List<SubjectOrder>) {
        // The caller's list object itself becomes the backing list, so later addAll and cancel
        // calls change that same list.
        this.data = records as MutableList<SubjectOrder>
        notifyDataSetChanged()
    }

    /**
     * 增加数据
     */
    fun addAll(records: List<SubjectOrder>) {
        this.data.addAll(records)
        notifyDataSetChanged()
    }

    // A row put aside for reuse stops its countdown; the next bind starts its own.
    override fun onViewRecycled(holder: OrderHolder) {
        holder.timer?.cancel()
    }

    /**
     * Caches the row's views. timer is per-row state: it stays null until the first "init" bind
     * and is cancelled by rebinding or recycling.
     */
    class OrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPayStatus = itemView.findViewById<TextView>(R.id.tvPayStatus)
        val btnPay = itemView.findViewById<TextView>(R.id.btnPay)
        val btnCancel = itemView.findViewById<TextView>(R.id.btnCancel)
        val btnOther = itemView.findViewById<TextView>(R.id.btnOther)
        val tvAmount = itemView.findViewById<TextView>(R.id.tvAmount)
        val tvCount = itemView.findViewById<TextView>(R.id.tvCount)
        val tvDesc = itemView.findViewById<TextView>(R.id.tvDesc)
        val llSubject = itemView.findViewById<OrderCourseListView>(R.id.llSubject)
        var timer: TimeSecondCountColorTimer? = null

    }
}
