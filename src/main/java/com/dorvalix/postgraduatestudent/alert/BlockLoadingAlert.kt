/*
 * Shows a centered, cancelable loading dialog with an optional message. The spinner starts only
 * when startLoading is called, and the overridden dismiss stops it before closing the dialog.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorvalix.postgraduatestudent.R
import kotlinx.android.synthetic.main.view_progress_dialog.*

class BlockLoadingAlert(context: Context, private val msg: String = "") : AlertDialog(context, R.style.BaseBottomDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setGravity(Gravity.CENTER)
        setContentView(R.layout.view_progress_dialog)
        setCancelable(true)
        // With the default empty msg, the message view is hidden rather than left blank.
        if (msg.isNullOrEmpty()) {
            message.visibility = View.GONE
        } else {
            message.visibility = View.VISIBLE
            message.text = msg
        }
    }

    // Call this only after show(): rotateloading belongs to the layout that onCreate sets, and
    // onCreate runs when the dialog is first shown.
    fun startLoading() {
        rotateloading.start()
    }
    override fun dismiss() {
        rotateloading.stop()
        super.dismiss()
    }
}
