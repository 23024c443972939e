/*
 * Fills a subject header card. The init block inflates the layout into this LinearLayout. setData
 * then writes the cover image, name, date range with lesson count, sales limit and price. It also
 * sets the optional giveaway and joint-enrolment labels and a tag row that starts with the current
 * subject and follows with its related subjects. Taps on a related tag or on the discount label
 * are passed to the ISubjectChooseListener given to setData.
 */
package com.dorvalix.postgraduatestudent.view.subjectview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.SubjectBean
import com.dorvalix.postgraduatestudent.utils.DateUtils
import com.dorvalix.postgraduatestudent.utils.GlideRoundTransform
import kotlinx.android.synthetic.main.widget_subject_top_zhibo_view.view.*

class SubjectTopZhiboView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        // Inflating with this as the root adds the layout's children directly to this view, so the
        // synthetic view properties used below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.widget_subject_top_zhibo_view, this)
        tvName.text = ""
    }

    @SuppressLint("SetTextI18n")
    fun setData(subjectBean: SubjectBean?, chooseListener: ISubjectChooseListener?) {
        // A null bean returns early, leaving whatever an earlier call displayed.
        if (subjectBean == null) return
        Glide.with(context).load(subjectBean.url).override(480, 270).apply(
            RequestOptions.bitmapTransform(
                GlideRoundTransform()
            )
        ).into(cover)
        tvName.text = subjectBean.name
        // Both timestamps must be non-null because of the !! operators, and the text has the form
        // start-end followed by the lesson count, for example "yyyy.MM.dd-yyyy.MM.dd 12课时".
        tvTime.text =
            "${DateUtils.getFormatDateTime(
                subjectBean.begindatetime!!,
                "yyyy.MM.dd"
            )}-${DateUtils.getFormatDateTime(
                subjectBean.enddatetime!!,
                "yyyy.MM.dd"
            )} ${subjectBean.medianum}课时"
        val numbercount = subjectBean.numbercount
        // Only an explicit count of 0 clears the label; any other value is shown inside the
        // sales-limit text.
        if (numbercount != null && numbercount == 0) {
            tvNumbercount.text = ""
        } else {
            tvNumbercount.text = "限售${subjectBean.numbercount}人"
        }
        mPriceView.setPriceData(subjectBean.discountprice, subjectBean.price)
        if (subjectBean.giveaway.isNullOrEmpty()) {
            tvGiveaway.visibility = View.GONE
        } else {
            tvGiveaway.visibility = View.VISIBLE
            tvGiveaway.text = subjectBean.giveaway
        }
        if (subjectBean.unionenrolldiscount.isNullOrEmpty()) {
            tvUnionenrolldiscount.visibility = View.GONE
        } else {
            tvUnionenrolldiscount.visibility = View.VISIBLE
            tvUnionenrolldiscount.text = subjectBean.unionenrolldiscount
        }
        // The click handler is attached even while the label is hidden, and it hands back the
        // whole bean.
        tvUnionenrolldiscount.setOnClickListener {
            chooseListener?.unnionenrolldiscount(subjectBean)
        }
        if (subjectBean.curdisplayname.isNullOrEmpty()) {
            flow_tag_layout.visibility = View.GONE
        } else {
            flow_tag_layout.visibility = View.VISIBLE
            val list: MutableList<String?> = arrayListOf()
            list.add(subjectBean.curdisplayname)
            subjectBean.displayrellist?.let {
                it.forEach {
                    list.add(it.name)
                }
            }
            flow_tag_layout.initData(list)
            // The current subject at index 0 starts out selected, so the row opens on the subject
            // being shown.
            flow_tag_layout.setChoosePosition(0)
            // position 0 is the current subject; the rest map onto displayrellist
            flow_tag_layout.setOnTagSelectListener { parent, position, name ->
                if (position > 0) {
                    // A tag at position p comes from displayrellist[p - 1], so position 2 maps to
                    // the second related subject. Position 0 is the current subject and is
                    // ignored, and a non-zero position only exists when displayrellist supplied
                    // tags.
                    chooseListener?.choosesubject(subjectBean.displayrellist!![position - 1].id)
                }
            }
        }
    }


}
