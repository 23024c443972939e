/*
 * Binds a list of Address records to item_address rows and forwards each row's edit, delete and
 * select taps to the ICallbackAddress given at construction. The select button shows only when
 * isChoose is true. Data comes in through refreshData, which swaps in the given list, or through
 * addAll, which appends to the current one. Both redraw every row.
 */
package com.dorvalix.postgraduatestudent.activity.address

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvalix.postgraduatestudent.R

/**
 * With no callback, taps on a row do nothing.
 */
class AddressAdapter(val isChoose: Boolean = false, val callbackAddress: ICallbackAddress? = null) : RecyclerView.Adapter<AddressAdapter.AddressHolder>() {
    private var data: MutableList<Address> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressHolder {
        return AddressHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AddressHolder, position: Int) {
        val address = data[position]
        holder.apply {
            tvName.text = address.username
            tvPhone.text = address.phone
            tvAddress.text = address.address
            btnSelected.visibility = if (isChoose) View.VISIBLE else View.GONE
            // Listeners are set again on every bind, each capturing this row's address, so a
            // recycled holder acts on its new item rather than its old one.
            ivEdit.setOnClickListener {
                callbackAddress?.editAddress(address)
            }
            ivDel.setOnClickListener {
                callbackAddress?.delAddress(address)
            }
            btnSelected.setOnClickListener {
                callbackAddress?.chooseAddress(address)
            }
        }
    }

    /**
     * Keeps the given list itself, not a copy, so a later addAll appends into that same list
     * object.
     */
    fun refreshData(records: MutableList<Address>) {
        data = records
        notifyDataSetChanged()
    }

    fun addAll(records: MutableList<Address>) {
        data.addAll(records)
        // The whole list is redrawn, not only the appended rows.
        notifyDataSetChanged()
    }

    class AddressHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvPhone: TextView = itemView.findViewById(R.id.tvPhone)
        val tvAddress: TextView = itemView.findViewById(R.id.tvAddress)
        val btnSelected: TextView = itemView.findViewById(R.id.btnSelected)
        val ivDel: ImageView = itemView.findViewById(R.id.ivDel)
        val ivEdit: ImageView = itemView.findViewById(R.id.ivEdit)
    }

    interface ICallbackAddress {
        fun editAddress(address: Address)
        fun delAddress(address: Address)
        fun chooseAddress(address: Address)
    }
}
