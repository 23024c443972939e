package com.dorvalix.postgraduatestudent.alert

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.dorvalix.postgraduatestudent.R

/**
 * Base of the dialogs that sit at the bottom of the screen at full width.
 */
open class BaseBottomAlert(context: Context) : Dialog(context, R.style.BaseBottomDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
