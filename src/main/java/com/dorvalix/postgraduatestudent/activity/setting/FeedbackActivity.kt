/*
 * Collects a user's written feedback and submits it to the server. A click on the confirm button
 * trims the text and rejects it if nothing is left. Otherwise the text goes to sendSuggestion,
 * which sends it asynchronously. On success it thanks the user and closes the screen; other
 * screens open it through the companion startActivity.
 */
package com.dorvalix.postgraduatestudent.activity.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.network.CustomCallback

import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseTitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBaseTitle("问题反馈")

        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Trimming first means input made only of spaces or newlines counts as empty, so
                // it is rejected here and no request is sent.
                val feedback = etFeedback.text.toString().trim()
                if (feedback.isEmpty()) {
                    toast("请输入反馈内容")
                    return
                }
                sendSuggestion(feedback)
            }

        })
    }

    private fun sendSuggestion(content: String) {
        // finish runs only inside onResponseSucceed, so if the request does not succeed the screen
        // stays open with the typed text still in place.
        YAApplication.instances.request.sendSuggestion(content).enqueue(object : CustomCallback("") {
            override fun onResponseSucceed(data: Any) {
                toast("谢谢您的反馈")
                finish()
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }
}
