/*
 * Renders one subject row with a check icon and reports toggles to a callback supplied by the
 * caller. setData records the subject's id and top-level id, shows its name and price, and sets
 * the checked state from whether the id is in the passed set. Each click on the icon flips that
 * local state and reports it. Subjects already purchased are greyed out and their icon is
 * disabled, so clicks on them never reach the callback.
 */
package com.dorvalix.postgraduatestudent.view.multipleapply

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.SubjectBean

class SelectedView : LinearLayout {

    private var isChecked = false
    private var mCheckCallback: ICheckedCallback? = null
    private var mId: String? = null
    private var mTopcateId: String? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_selected_view, this)

        findViewById<ImageView>(R.id.ivCheck).setOnClickListener {
            isChecked = !isChecked
            // Both ids come from setData, so a click before setData, or with a null id or
            // topcateid, throws on the !! operators.
            mCheckCallback?.check(isChecked, mId!!, mTopcateId!!)
        }
    }

    fun setData(subjectBean: SubjectBean, ids: Set<String>, topcateids: Set<String>, checkCallback: ICheckedCallback) {
        this.mId = subjectBean.id
        this.mTopcateId = subjectBean.topcateid
        this.findViewById<TextView>(R.id.tvName).text = subjectBean.name
        // A non-null discountprice is shown instead of price. For example, discountprice 80.0 and
        // price 100.0 display "80.0". If both are null, the text is set to null.
        this.findViewById<TextView>(R.id.tvPrice).text = subjectBean.discountprice?.toString() ?: subjectBean.price?.toString()
        this.isChecked = ids.contains(mId)
        this.findViewById<ImageView>(R.id.ivCheck).isSelected = isChecked
        // purchasestatus must be non-null, because !! throws for null.
        if (subjectBean.purchasestatus!!) {
            findViewById<TextView>(R.id.tvName).setTextColor(ContextCompat.getColor(context, R.color.text_hint_color))
            findViewById<TextView>(R.id.tvPrice).setTextColor(ContextCompat.getColor(context, R.color.text_hint_color))
            findViewById<ImageView>(R.id.ivCheck).isEnabled = false//如果购买过，禁用点击事件
        } else {
            findViewById<TextView>(R.id.tvName).setTextColor(ContextCompat.getColor(context, R.color.text_input_color))
            findViewById<TextView>(R.id.tvPrice).setTextColor(ContextCompat.getColor(context, R.color.text_input_color))
            findViewById<ImageView>(R.id.ivCheck).isEnabled = true
        }
        mCheckCallback = checkCallback
    }


    interface ICheckedCallback {
        fun check(isSelected: Boolean, id: String, topcateid: String)
    }
}
