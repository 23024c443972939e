/*
 * Registers a new account with a phone number and an SMS code. Tapping get_code validates the
 * phone and requests a code, and only a successful reply starts the countdown on that button.
 * Tapping register_btn repeats the phone checks, then requires code, user name and password in
 * that order, showing one toast for the first one missing before it sends all four values. On
 * success the login screen opens and this one closes, and onDestroy cancels the countdown.
 */
package com.dorvalix.postgraduatestudent.activity.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.CommonUtils
import com.dorvalix.postgraduatestudent.view.SMSCountDownTimer
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseTitleActivity(), View.OnClickListener {

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent()
            intent.setClass(context, RegisterActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_register

    // Nullable because it is only built in onCreate. getSmsCode and onDestroy use it after that
    // point.
    var smsCountDownTimer: SMSCountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        get_code.setOnClickListener(this)
        // A total of 60 * 1000 ms with a 1000 ms tick gives 60 one-second ticks on the button
        // passed in.
        smsCountDownTimer = SMSCountDownTimer(get_code, 60 * 1000L, 1000L)
        register_btn.setOnClickListener(this)
        register_step_two_pwd.setHint("请设置至少六位密码")
        register_step_one_phone_num.setHint("请输入您的手机号码")
        register_step_one_phone_num.getEditText().setMaxEms(11)
        // The numeric input class limits the keyboard to digits for the phone number.
        register_step_one_phone_num.getEditText().inputType = InputType.TYPE_CLASS_NUMBER
        register_step_two_user_name.setHint("请输入您的用户名")
        code.setHint("请输入您的验证码")
        register_step_two_pwd.setIsPwd()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.get_code -> {
                // The empty check comes first, so the format check below only ever sees non-empty
                // text.
                if (TextUtils.isEmpty(register_step_one_phone_num.getString())) {
                    toast("手机号不能为空")
                    return
                }
                if (!CommonUtils.isChinaPhoneNumber(register_step_one_phone_num.getString())) {
                    toast("手机号不正确")
                    return
                }
                getSmsCode()
            }
            R.id.register_btn -> {
                // The phone is validated again because it may have been edited after a code was
                // requested.
                if (TextUtils.isEmpty(register_step_one_phone_num.getString())) {
                    toast("手机号不能为空")
                    return
                }
                if (!CommonUtils.isChinaPhoneNumber(register_step_one_phone_num.getString())) {
                    toast("手机号不正确")
                    return
                }
                // With several fields blank, the toast names the first one in the order phone,
                // code, user name, password.
                if (TextUtils.isEmpty(code.getString())) {
                    toast("请输入短信验证码")
                    return
                }
                if (TextUtils.isEmpty(register_step_two_user_name.getString())) {
                    toast("请输入用户名")
                    return
                }
                if (TextUtils.isEmpty(register_step_two_pwd.getString())) {
                    toast("请输入密码")
                    return
                }
                register(register_step_one_phone_num.getString(), code.getString(), register_step_two_pwd.getString(), register_step_two_user_name.getString())
            }
        }
    }

    private fun getSmsCode() {
        // The third argument is the current time in whole seconds, e.g. 12345678 ms becomes
        // "12345". "reg" is passed unchanged as the second argument.
        val call = YAApplication.getInstances().getRequest().getSmsCode(register_step_one_phone_num.getString(), "reg", (System
                .currentTimeMillis() / 1000).toString())
        call!!.enqueue(object : CustomCallback("getSmsCode") {
            override fun onResponseSucceed(data: Any) {
                // The countdown starts only on success, so a failed request does not start it.
                smsCountDownTimer!!.start()
            }
        })
    }

    private fun register(phone: String, captchacode: String, pwd: String, userName: String) {
        val call = YAApplication.getInstances().getRequest().register(phone, captchacode, pwd, userName)
        call!!.enqueue(object : CustomCallback("register") {
            override fun onResponseSucceed(data: Any) {
                toast("注册成功")
                // Login opens before finish, so the user moves straight from registration to
                // sign-in.
                LoginActivity.startActivity(this@RegisterActivity)
                finish()
            }
        })
    }

    // The code countdown ends with the screen.
    override fun onDestroy() {
        smsCountDownTimer?.cancel()
        super.onDestroy()
    }
}
