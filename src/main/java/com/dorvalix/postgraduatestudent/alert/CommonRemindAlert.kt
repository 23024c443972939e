/*
 * Shows a titled confirm/cancel dialog. Each button reports to the optional ICommonRemindLinstener
 * and then dismisses the dialog.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.Context
import android.os.Bundle
import com.dorvalix.postgraduatestudent.R
import kotlinx.android.synthetic.main.alert_common_remind.*

class CommonRemindAlert(context: Context, private val title : String ="" , private val commonRemindLinstener: ICommonRemindLinstener? = null) : BaseAlert(context){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_common_remind)
        tvAlertTitle.text = title
        // The listener runs before dismiss; with no listener, either button only closes the
        // dialog.
        btnConfirm.setOnClickListener {
            commonRemindLinstener?.confirm()
            dismiss()
        }
        btnCancel.setOnClickListener {
            commonRemindLinstener?.cancel()
            dismiss()
        }
    }

    // Callers implement this to react to the confirm and cancel buttons.
    interface ICommonRemindLinstener {
        fun confirm() //确定
        fun cancel() //取消
    }
}
