/*
 * Handles the course-detail response for ZhiboActivity by parsing the payload into the activity's
 * mSubjectBean and filling the detail panel from it. The subject header view gets a listener with
 * two actions: one reloads details for another subject id, and the other reveals the bundle layout
 * and requests its union-enroll info. Choosing a subject therefore goes through getCourseDetail
 * again. The price text, sold count and buy-button state all come from the same bean.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.SubjectBean
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.view.multipleapply.MultipleapplyView
import com.dorvalix.postgraduatestudent.view.subjectview.ISubjectChooseListener
import com.dorvalix.postgraduatestudent.view.subjectview.SubjectTopZhiboView

class CourseDetailCallback(private val activity: ZhiboActivity, requestName: String?) : CustomCallback(requestName) {

    override fun onResponseSucceed(data: Any) {
        activity.hideLoadingDialog()
        // The bean is stored on the activity before any view reads it. The rest of this method
        // reads activity.mSubjectBean rather than a local value.
        activity.mSubjectBean = GsonUtils.fromAny(data, SubjectBean::class.java)

        activity.findViewById<FrameLayout>(R.id.course_detail_layout).visibility = View.VISIBLE

        activity.findViewById<SubjectTopZhiboView>(R.id.subjectTopZhiboView).setData(
            activity.mSubjectBean,
            object : ISubjectChooseListener {
                override fun choosesubject(id: String) {
                    activity.getCourseDetail(id)
                }

                override fun unnionenrolldiscount(subjectBean: SubjectBean) {
                    activity.findViewById<LinearLayout>(
                        R.id.lianbao_layout
                    ).visibility = View.VISIBLE
                    activity.findViewById<MultipleapplyView>(R.id.multipleapplyView)
                        .setSubject(subjectBean)
                    // The union-enroll request is skipped when the subject has no id.
                    subjectBean.id?.let { activity.getUnionenrollinfo(it) }
                }

            })
        activity.subjectIntroduceAdapter.refreshData(
            activity.mSubjectBean?.introducelist,
            activity.mSubjectBean?.videourl
        )

        activity.findViewById<TextView>(R.id.tvCourseName).text = activity.mSubjectBean?.name

        //展示课程价格信息
        //判断是否有增班折扣，无增班折扣判断是否为免费课程的情况
        if (activity.mSubjectBean?.discountprice == null && (activity.mSubjectBean?.price == 0f)) {
            // A course counts as free only when there is no discount price and the price is
            // exactly 0f. Otherwise the discount price takes priority over the list price. For
            // example, discountprice null and price 99.5 shows ¥99.5.
            activity.findViewById<TextView>(R.id.tvSellPrice).text = "免费"
        } else {
            //無增班折扣
            if (activity.mSubjectBean?.discountprice == null) {
                activity.findViewById<TextView>(R.id.tvSellPrice).text = "¥${
                    activity.mSubjectBean?.price
                }"
            } else {
                activity.findViewById<TextView>(R.id.tvSellPrice).text = "¥${activity.mSubjectBean?.discountprice}"
            }
        }
        activity.findViewById<TextView>(R.id.tvSellcount).text =
            "已售${activity.mSubjectBean?.sellcount}人"

        // purchasestatus must be non-null here. An already purchased course gets a disabled gray
        // buy button, and any other course gets an enabled red one.
        if (activity.mSubjectBean?.purchasestatus!!) {
            activity.findViewById<TextView>(R.id.btnBuy).isEnabled = false
            activity.findViewById<TextView>(R.id.btnBuy)
                .setBackgroundResource(R.drawable.bg_rounded_gray_20dp)
        } else {
            activity.findViewById<TextView>(R.id.btnBuy).isEnabled = true
            activity.findViewById<TextView>(R.id.btnBuy).setBackgroundResource(R.drawable.bg_rounded_red_14dp)
        }

    }

    override fun onErrorMsg(msg: String, code: Int) {
        // The base class's error handling is kept, and this override only adds closing the loading
        // dialog.
        super.onErrorMsg(msg, code)
        activity.hideLoadingDialog()
    }
}
