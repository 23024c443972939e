/*
 * Inflates a subject header layout and fills it from a SubjectBean through setData: a Glide-loaded
 * cover, the name, a formatted date range with a lesson count, a sale-limit text, prices passed to
 * mPriceView, and optional extra texts. setData also wires taps on tvUnionenrolldiscount and on
 * the flow tag row to the given ISubjectChooseListener. Because each call replaces these click
 * handlers, only the listener from the latest call is invoked.
 */
package com.dorvalix.postgraduatestudent.view.subjectview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.SubjectBean
import com.dorvalix.postgraduatestudent.utils.DateUtils
import com.dorvalix.postgraduatestudent.view.FlowTagLayout
import kotlinx.android.synthetic.main.widget_subject_top_view.view.*

open class SubjectTopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_subject_top_view, this)
    }

    // A null bean leaves every view as it was, while a null listener still fills the views but
    // turns taps into no-ops.
    fun setData(subjectBean: SubjectBean?, chooseListener: ISubjectChooseListener?) {
        subjectBean?.let {
            Glide.with(context).load(it.url).into(cover)
            tvName.text = it.name
            // Requires begindatetime and enddatetime to be non-null, because the !! throws
            // otherwise. Both are formatted as yyyy.MM.dd and joined with a dash, then followed by
            // medianum.
            tvTime.text =
                DateUtils.getFormatDateTime(it.begindatetime!!, "yyyy.MM.dd") + "-" + DateUtils.getFormatDateTime(
                    it.enddatetime!!,
                    "yyyy.MM.dd"
                ) + " " + it.medianum + "课时"
            // Only a count of exactly 0 clears the text; any other value, such as 30, is put into
            // the label.
            if (it.numbercount == null || it.numbercount != 0) {

                tvNumbercount.text = "限售" + it.numbercount + "人"
            } else {
                tvNumbercount.text = ""
            }
            mPriceView.setPriceData(it.discountprice, it.price)
            if (it.giveaway.isNullOrEmpty()) {
                tvGiveaway.visibility = View.GONE
            } else {
                tvGiveaway.visibility = View.VISIBLE
                tvGiveaway.text = it.giveaway
            }
            if (it.unionenrolldiscount.isNullOrEmpty()) {
                tvUnionenrolldiscount.visibility = View.GONE
            } else {
                tvUnionenrolldiscount.visibility = View.VISIBLE
                tvUnionenrolldiscount.text = it.unionenrolldiscount
            }
            // The handler is attached even when the text is hidden, and it passes the whole bean
            // back.
            tvUnionenrolldiscount.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    chooseListener?.unnionenrolldiscount(subjectBean)
                }
            })
            if (it.curdisplayname.isNullOrEmpty()) {

                flow_tag_layout.visibility = View.GONE
            } else {
                flow_tag_layout.visibility = View.VISIBLE
                // Tag 0 is curdisplayname, followed by each displayrellist name in order, so two
                // related subjects give three tags.
                val list = ArrayList<String>()
                list.add(it.curdisplayname)
                it.displayrellist?.forEach {
                    list.add(it.name)
                }
                flow_tag_layout.initData(list)
                // Preselects tag 0, the current subject.
                flow_tag_layout.setChoosePosition(0)
                flow_tag_layout.setOnTagSelectListener(object : FlowTagLayout.OnTagSelectListener {
                    override fun onItemSelect(layout: FlowTagLayout, position: Int, tag: String?) {
                        // tag 0 is the current subject; the rest map onto displayrellist
                        if (position > 0) {
                            // Position 2 maps to displayrellist[1]. The !! holds because tags
                            // beyond 0 exist only when displayrellist supplied them.
                            chooseListener?.choosesubject(it.displayrellist!![position - 1].id)
                        }
                    }
                })
            }
        }
    }
}
