/*
 * Centred dialog that shows the given title and content. The base onCreate runs first to set the
 * gravity. The layout is then set before the synthetic view references are used, because they
 * resolve against the content view.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.Context
import android.os.Bundle
import com.dorvalix.postgraduatestudent.R
import kotlinx.android.synthetic.main.alert_common_point.*

/**
 * Notice dialog with a title, multi-line content and a close button.
 */
class CommonPointAlert(context: Context, private val title: String, private val content: String) : BaseAlert(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_common_point)
        // With this set, the back key dismisses the dialog as well as the close button.
        setCancelable(true)
        tvPointTitle.text = title
        tvPointContent.text = content
        btnPointClose.setOnClickListener { dismiss() }
    }
}
