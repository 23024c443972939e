/*
 * Non-cancelable dialog for posting a text comment on the subject identified by subjectId. The
 * release button reads etContent and rejects empty input with a toast; otherwise it sends the
 * text, wrapped in a CommentSubject, through addsubjectcomment. The dialog closes only after a
 * successful response or through ivClose, so a failed request keeps the typed text in place.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.network.CustomCallback

import kotlinx.android.synthetic.main.alert_subjcet_comment.*

class SubjectCommentAlert(
    context: Context,
    val subjectId: String
) : BaseAlert(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.alert_subjcet_comment)
        setCancelable(false)

        tvRelease.setOnClickListener {
            val content = etContent.text.toString()
            // toString() never returns null, so this is only an empty check; text made of spaces
            // still passes and is sent.
            if (content.isNullOrEmpty()) {
                Toast.makeText(context, "提交内容不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            addsubjectcomment(content)
        }

        ivClose.setOnClickListener { dismiss() }
        // Clearing FLAG_ALT_FOCUSABLE_IM when etContent gains focus lets this window interact with
        // the input method, so the soft keyboard can appear for typing.
        etContent.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                }
            }
        }
    }

    private fun addsubjectcomment(content: String) {
        // The success callback thanks the user and closes the dialog.
        YAApplication.instances.request.addsubjectcomment(subjectId, CommentSubject(content)).enqueue(object : CustomCallback("addsubjectcomment") {
            override fun onResponseSucceed(data: Any) {
                Toast.makeText(context, "感谢评价！", Toast.LENGTH_SHORT).show()
                dismiss()
            }
        })
    }
}
