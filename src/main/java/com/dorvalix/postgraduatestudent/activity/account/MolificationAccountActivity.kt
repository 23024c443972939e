/*
 * Runs the change-phone-number screen: the user types a new number, asks for an SMS code of type
 * "change", then submits the number and code. A successful submit opens LoginActivity and finishes
 * this screen. initData builds the resend countdown in onCreate; it starts only after a code is
 * sent and is cancelled in onDestroy. isMobileNO guards both the code request and the submit.
 */
package com.dorvalix.postgraduatestudent.activity.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.text.TextUtils
import android.view.View
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback
import kotlinx.android.synthetic.main.activity_molification_account.*
import java.util.regex.Pattern

class MolificationAccountActivity:BaseTitleActivity(),View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }

    private fun initData() {
        setBaseTitle("更换账户")
        new_account.hint="请输入您要更换的手机号码" //提示语
        new_account.inputType= InputType.TYPE_CLASS_PHONE
        verification_account.hint="请输入短信验证码" //提示语
        verification_account.inputType= InputType.TYPE_CLASS_NUMBER
        // This needs UserManager.user to be non-null when the screen opens, or the !! throws.
        binding_accout.text = "当前手机号：${UserManager.user!!.phone}"  //当前绑定号码
        get_verification_code.setOnClickListener(this)
        confirm_button.setOnClickListener(this)
        // The timer runs 60000 ms in 1000 ms ticks; it is built here but started only when a code
        // has been sent.
        mCountDownTimer=MyCountDownTimer(1000*60,1000)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.get_verification_code -> {  //获取验证码
                val phoneStr = new_account.string
                // An empty number and the current number each get their own toast, and only a
                // different non-empty number goes on to the format check.
                if (TextUtils.isEmpty(phoneStr) || phoneStr == UserManager.user!!.phone) {
                    if (TextUtils.isEmpty(phoneStr)){
                        toast("电话号码不能为空")
                    }else{
                        toast("此号码已注册过")
                    }
                } else {
                    if (isMobileNO(phoneStr)) {
                        getVerificationCode(phoneStr)
                    } else {
                        toast("电话号码有误")
                    }
                }
            }
            R.id.confirm_button -> {  //确认按钮
                val phoneStr = new_account.string
                val verificationcode = verification_account.string
                // Submitting does not require a code to have been requested on this screen; it
                // only checks that both fields are filled and the number is well formed.
                if (TextUtils.isEmpty(phoneStr) || TextUtils.isEmpty(verificationcode)) {
                    toast("电话号码或验证码不能为空")
                } else {
                    if (isMobileNO(phoneStr)) {
                        submitCaptche(phoneStr, verificationcode)
                    } else {
                        toast("电话号码有误")
                    }
                }
            }
        }
    }

    private fun submitCaptche(phone: String, captcheCode: String) {
        showLoadingDialog()
        YAApplication.instances.request.submitCaptcheInfo(phone, captcheCode).enqueue(
            object : CustomCallback("updatecount") {
                override fun onResponseSucceed(data: Any) {
                    hideLoadingDialog()
                    LoginActivity.startActivity(this@MolificationAccountActivity)
                    finish()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    hideLoadingDialog()
                }
            }
        )
    }

    private fun getVerificationCode(phone: String) {
        showLoadingDialog()
        // The third argument is the current time in whole seconds as text, e.g. 1700000000123 ms
        // becomes "1700000000".
        YAApplication.instances.request.getSmsCode(
            phone, "change",
            (System.currentTimeMillis() / 1000).toString()
        ).enqueue(
            object : CustomCallback("getSmsCode") {
                override fun onResponseSucceed(data: Any) {
                    hideLoadingDialog()
                    // mCountDownTimer is set in initData during onCreate, so it is non-null before
                    // any click can reach here.
                    mCountDownTimer!!.start()
                    confirm_button.isClickable = true
                    toast("验证码已发送，请注意查收")
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    hideLoadingDialog()
                    // This toast follows whatever the base callback shows, and the countdown is
                    // not started, so a new request can be made at once.
                    toast("验证码获取异常")
                }
            }
        )
    }

    /**
     * The class is inner so its callbacks can reach this activity's views.
     */
    private inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * millisUntilFinished is shown in truncated seconds: 59400 ms displays "59s".
         * The button stays unclickable until onFinish.
         */
        override fun onTick(millisUntilFinished: Long) {
            get_verification_code.isClickable = false
            get_verification_code.text = "${millisUntilFinished / 1000}s"
        }

        override fun onFinish() {
            get_verification_code.text = "重新获取验证码"
            get_verification_code.isClickable = true
        }
    }

    /**
     * Nullable only because it is built in initData, not where it is declared.
     */
    private var mCountDownTimer:MyCountDownTimer?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_molification_account
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent()
            intent.setClass(context, MolificationAccountActivity::class.java)
            context.startActivity(intent)
        }

        fun isMobileNO(mobiles: String): Boolean {
            // Accepts exactly 11 digits whose first three are 13x, 15x with x not 4, 17x or 18x.
            // "13812345678" matches, while "15412345678" and "16612345678" do not. In [^4,\D],
            // excluding non-digits leaves any digit except 4.
            val p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}\$")
            val m = p.matcher(mobiles)
            return m.matches()
        }
    }

    // The code countdown ends with the screen.
    override fun onDestroy() {
        // Cancelling stops further ticks from writing to the button of a destroyed screen.
        mCountDownTimer?.cancel()
        super.onDestroy()
    }
}
