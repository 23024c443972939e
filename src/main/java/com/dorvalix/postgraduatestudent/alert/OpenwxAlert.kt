/*
 * Shows a cancelable dialog whose main button calls WXManager.openWX with the dialog's context and
 * then dismisses. The close icon only dismisses the dialog.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.Context
import android.os.Bundle
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.wxapi.WXManager
import kotlinx.android.synthetic.main.alert_openwx.*

class OpenwxAlert(context: Context) : BaseAlert(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_openwx)
        setCancelable(true)
        tvUsed.setOnClickListener {
            WXManager.openWX(context)
            dismiss()
        }
        ivClose.setOnClickListener { dismiss() }
    }
}
