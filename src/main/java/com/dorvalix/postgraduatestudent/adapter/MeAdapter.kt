/*
 * Shows a settings-style list of MeItem rows, each with a label and an icon. Tapping a row opens
 * the screen picked by the item's code, through that activity's startActivity. The codes are the
 * ITEM_* constants in the companion object, and a row with any other code does nothing when
 * tapped.
 */
package com.dorvalix.postgraduatestudent.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.address.AddressActivity
import com.dorvalix.postgraduatestudent.activity.coupon.CouponActivity
import com.dorvalix.postgraduatestudent.activity.download.DownloadActivity
import com.dorvalix.postgraduatestudent.activity.order.OrderActivity
import com.dorvalix.postgraduatestudent.activity.setting.FeedbackActivity
import com.dorvalix.postgraduatestudent.activity.setting.SettingActivity

class MeAdapter(val data: List<MeItem>) : RecyclerView.Adapter<MeAdapter.MeHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_me, parent, false)
        return MeHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MeHolder, position: Int) {
        holder.tvContent.text = data[position].text
        holder.ivIcon.setImageResource(data[position].imageId)
        // The handler looks up data[position] when it is tapped, using the position captured at
        // bind time, and starts the activity from the row view's own context.
        holder.itemView.setOnClickListener {
            when (data[position].code) {
                ITEM_DOWNLOAD -> DownloadActivity.startActivity(holder.itemView.context)
                ITEM_ORDER -> OrderActivity.startActivity(holder.itemView.context)
                ITEM_COUPON -> CouponActivity.startActivity(holder.itemView.context)
                ITEM_ADDRESS -> AddressActivity.startActivity(holder.itemView.context)
                ITEM_FEEDBACK -> FeedbackActivity.startActivity(holder.itemView.context)
                ITEM_SETTING -> SettingActivity.startActivity(holder.itemView.context)
            }
        }
    }

    class MeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvContent: TextView = itemView.findViewById(R.id.tvContent)
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
    }

    /**
     * Each of the six codes from 601 to 606 matches exactly one branch of the when in
     * onBindViewHolder.
     */
    companion object {
        const val ITEM_DOWNLOAD = 601
        const val ITEM_ORDER = 602
        const val ITEM_COUPON = 603
        const val ITEM_ADDRESS = 604
        const val ITEM_FEEDBACK = 605
        const val ITEM_SETTING = 606
    }

}
