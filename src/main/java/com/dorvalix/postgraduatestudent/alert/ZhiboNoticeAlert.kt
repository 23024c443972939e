/*
 * Shows an alert that puts msg into its notice text and closes itself when the textView14 view is
 * tapped, with the base behaviour coming from BaseAlert.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorvalix.postgraduatestudent.R

class ZhiboNoticeAlert(context: Context, val msg: String) : BaseAlert(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_zhibo_notice)
        findViewById<TextView>(R.id.tvNotice).text = msg

        findViewById<TextView>(R.id.textView14).setOnClickListener {
            dismiss()
        }
    }
}
