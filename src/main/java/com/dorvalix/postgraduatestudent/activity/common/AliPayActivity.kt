/*
 * Runs one Alipay payment for an order string passed in the intent, then closes itself. onCreate
 * starts payV2 on a new thread, which blocks until the payment flow returns, and hands the result
 * map to mHandler on the main looper. The handler shows a toast and posts Events(1027) on EventBus
 * only when the status is "9000", and it finishes in every case. Back and Home are swallowed so
 * the screen cannot be left while the payment runs.
 */
package com.dorvalix.postgraduatestudent.activity.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Window
import com.alipay.sdk.app.PayTask
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.BaseActivity
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.PayResult
import org.greenrobot.eventbus.EventBus

class AliPayActivity : BaseActivity() {

    companion object{
        const val ALIPAY_STR = "alipay_str"
        const val SDK_PAY_FLAG = 201

        fun startActivity(context: Context,payStr:String){
            val intent = Intent(context,AliPayActivity::class.java)
            intent.putExtra(ALIPAY_STR,payStr)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ali_pay)

        val payRunnable = Runnable {
            val alipay = PayTask(this)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(intent.getStringExtra(ALIPAY_STR), true)

            val msg = Message()
            // The what value lets handleMessage tell this result apart from any other message.
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        // 在子线程中调用支付
        val payThread = Thread(payRunnable)
        payThread.start()

    }


    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // PayResult reads the status out of the SDK's key/value result.
                    val payResult = PayResult(msg.obj as Map<String, String>)

                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功")
                        EventBus.getDefault().post(Events(1027))
                    } else {
                        toast( "支付失败")
                    }
                }
                else -> {}
            }
            // Every message closes the screen, whatever its what value or result.
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true marks the key as handled, so the activity stays up until the result
        // arrives.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
