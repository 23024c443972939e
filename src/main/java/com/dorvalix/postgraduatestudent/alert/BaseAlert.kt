package com.dorvalix.postgraduatestudent.alert

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.dorvalix.postgraduatestudent.R

/**
 * Base of the centred dialogs. Subclasses call super.onCreate, then setContentView.
 */
open class BaseAlert(context: Context) : Dialog(context, R.style.BaseAlert) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setGravity(Gravity.CENTER)
    }
}
