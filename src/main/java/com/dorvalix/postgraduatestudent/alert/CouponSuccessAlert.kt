/*
 * Shows a coupon-success dialog. The close icon only dismisses it, while the use button opens the
 * subject list and then dismisses.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.Context
import android.os.Bundle
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectListActivity
import kotlinx.android.synthetic.main.alert_coupon_success.*

class CouponSuccessAlert(context: Context) : BaseAlert(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_coupon_success)
        ivClose.setOnClickListener { dismiss() }
        // The arguments are fixed, so every tap opens the same course list.
        tvUsed.setOnClickListener { SubjectListActivity.staartActvity(context, "考研系统课", "", "system")
            dismiss()
        }

    }
}
