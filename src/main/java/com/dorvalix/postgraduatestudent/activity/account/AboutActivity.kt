/*
 * About screen that shows the app version and HTML content fetched from the server, with a hidden
 * gesture that turns on debug mode. Touches on the version row are watched for a third finger
 * going down. That sets a flag and queues a message five seconds later. When the message arrives,
 * a flag that is still set means no extra finger was lifted in between, so debug mode is saved in
 * preferences; otherwise a retry toast is shown. Pending messages are removed in onDestroy.
 */
package com.dorvalix.postgraduatestudent.activity.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.Logger
import com.dorvalix.postgraduatestudent.utils.PreferencesStorageUtil

class AboutActivity : BaseTitleActivity() {

    /**
     * Set when the third finger lands. Cleared when a non-last finger lifts or when the debug
     * message is handled. Read when the five-second message arrives.
     */
    private var timing = false

    companion object {

        private const val HAND_MSG_EVENT = 322

        fun startActivity(context: Context) {
            val intent = Intent()
            intent.setClass(context, AboutActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBaseTitle("关于我们")

        findViewById<TextView>(R.id.tvVersion).text = "版本号 V${YAApplication.sVersion}"

        findViewById<RelativeLayout>(R.id.rlVersion).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        Logger.i("ACTION_POINTER_DOWN->${event.actionIndex}")
                        // actionIndex counts from 0, so index 2 is the third finger.
                        if (event.actionIndex == 2) {
                            timing = true
                            // Example: three fingers down at t=0 queues the check for t=5 s.
                            // Lifting one at t=3 s clears timing, so the check shows the retry
                            // toast instead.
                            mHandler.sendEmptyMessageDelayed(HAND_MSG_EVENT, 5000)
                        }
                    }
                    MotionEvent.ACTION_POINTER_UP -> {
                        // Only a non-last finger lifting reaches this case; the final ACTION_UP is
                        // not handled.
                        timing = false
                        Logger.i("ACTION_POINTER_UP->${event.actionIndex}")
                    }
                }
                // Returning true consumes the stream, so later pointer events keep coming to this
                // listener.
                return true
            }
        })
        getAbout()
    }

    private fun getAbout() {
        YAApplication.instances.request.getAbout()
            .enqueue(object : CustomCallback("getAbout") {
                override fun onResponseSucceed(data: Any) {
                    val aboutBean = GsonUtils.fromAny(data, AboutBean::class.java)
                    findViewById<TextView>(R.id.about_content).text = Html.fromHtml(aboutBean.content)
                }
            })
    }

    /**
     * Used only from touch callbacks and onDestroy, which run after this property is initialised,
     * even though it is declared below onCreate.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                HAND_MSG_EVENT -> {
                    if (timing) {
                        toast("调试模式已打开")
                        timing = false
                        PreferencesStorageUtil.debugMode = true
                    } else {
                        toast("请重试~")
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        mHandler.removeMessages(HAND_MSG_EVENT)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    /**
     * Shape of the getAbout response as parsed by GsonUtils; only content is displayed.
     */
    data class AboutBean(
        val id: String? = "",
        val content: String? = "",
    )
}
