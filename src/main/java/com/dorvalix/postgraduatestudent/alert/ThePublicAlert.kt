/*
 * Non-cancelable dialog with two exits: ivClose just dismisses, and btnCopy calls
 * WXManager.tryToSubscribeMessage with the dialog's context before dismissing.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.Context
import android.os.Bundle

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.wxapi.WXManager

import kotlinx.android.synthetic.main.alert_the_public.*

class ThePublicAlert(
        context: Context
) : BaseAlert(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.alert_the_public)
        setCancelable(false)
        ivClose.setOnClickListener { dismiss() }
        btnCopy.setOnClickListener {
            WXManager.tryToSubscribeMessage(context)
            dismiss()
        }
    }
}
