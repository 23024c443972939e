/*
 * Shows a cancelable dialog from the calendar description layout. All setup happens in onCreate,
 * and the close button only dismisses the dialog.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.Context
import android.os.Bundle
import com.dorvalix.postgraduatestudent.R
import kotlinx.android.synthetic.main.alert_calendar_desc.*

class CalendarDescAlert(context: Context) : BaseAlert(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_calendar_desc)
        setCancelable(true)
        btnClose.setOnClickListener { dismiss() }
    }
}
