/*
 * Inflates its own price layout in init, and setPriceData then toggles the views of that layout.
 * From a discount price and a list price, setPriceData shows both prices, a single price, or only
 * tvMianfei.
 */
package com.dorvalix.postgraduatestudent.view.subjectview

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvalix.postgraduatestudent.R
import kotlinx.android.synthetic.main.widget_price_view.view.*

class PriceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_price_view, this)
    }


    // A price of 0F is treated like null. For example, (50F, 60F) shows 50.0 with 60.0 struck
    // through, (0F, 60F) shows 60.0 alone, and (null, null) shows tvMianfei.
    fun setPriceData(discountprice: Float? = 0F, price: Float? = 0F) {
        if (discountprice != null && discountprice != 0F) {
            tv_discountprice.text = discountprice.toString()
            tv_price.text = price.toString()
            tv_discountprice.visibility = View.VISIBLE
            tv_price.visibility = View.VISIBLE
            // The strike-through flag is added to the existing paint flags instead of replacing
            // them.
            tv_price.paint.flags = tv_price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            tvRmb.visibility = View.VISIBLE
            tvMianfei.visibility = View.GONE
        } else if (price != null && price != 0F) {
            // With no discount, the discount-price view carries the list price and tv_price is
            // hidden.
            tv_discountprice.text = price.toString()
            tv_discountprice.visibility = View.VISIBLE
            tvRmb.visibility = View.VISIBLE
            tv_price.visibility = View.GONE
            tvMianfei.visibility = View.GONE
        } else {
            tvMianfei.visibility = View.VISIBLE
            tv_discountprice.visibility = View.GONE
            tv_price.visibility = View.GONE
            tvRmb.visibility = View.GONE
        }
    }
}
