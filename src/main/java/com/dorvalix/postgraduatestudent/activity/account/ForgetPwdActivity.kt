/*
 * Drives a password reset made of a phone number, an SMS code and a new password. Each of the
 * three input fields has a watcher that records whether the field is non-empty and then recomputes
 * the commit button's state, so the button is on only while all three hold text. Tapping get_code
 * asks the server for a code and, only once that call succeeds, starts the countdown attached to
 * that same view. Tapping commit sends the trimmed values, shows a loading dialog until the reply,
 * and on success opens the login screen.
 */
package com.dorvalix.postgraduatestudent.activity.account

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.view.SMSCountDownTimer
import com.dorvalix.postgraduatestudent.view.SinglineClearEditText

class ForgetPwdActivity : BaseTitleActivity(), View.OnClickListener {
    /**
     * Created in onCreate and started only after a successful code request, so it is null until
     * onCreate runs.
     */
    var smsCountDownTimer: SMSCountDownTimer? = null
    /**
     * 验证码已经输入的标志
     */
    private var isCodeInput = false
    /**
     * 密码已经输入的标志
     */
    private var isPwdInput = false
    /**
     * 手机号已经输入的标志
     */
    private var isPhoneInput = false

    override fun getLayoutId(): Int = R.layout.activity_forget_pwd


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val subTitle = findViewById<TextView>(R.id.sub_title)
        subTitle.text = "您正在重置密码"
        findViewById<Button>(R.id.commit).setOnClickListener(this)
        findViewById<TextView>(R.id.get_code).setOnClickListener(this)
        findViewById<SinglineClearEditText>(R.id.phone_num).setHint("请输入您的预留手机号码")
        findViewById<SinglineClearEditText>(R.id.code).setHint("请输入您的验证码")
        findViewById<SinglineClearEditText>(R.id.activity_login_pwd).setHint("请设置至少六位密码")
        findViewById<SinglineClearEditText>(R.id.activity_login_pwd).setIsPwd()
        // Bound to the get_code view with a total of 60000L and a step of 1000L; nothing starts it
        // except a successful getSmsCode reply.
        smsCountDownTimer = SMSCountDownTimer(findViewById<TextView>(R.id.get_code), 60000L, 1000L)
        findViewById<SinglineClearEditText>(R.id.phone_num).editText.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // Any non-empty text counts, since length and format are not checked here; a
                // single digit is enough to set the flag.
                isPhoneInput = editable.isNotEmpty()
                changeCommitBtnState()
            }
        })
        findViewById<SinglineClearEditText>(R.id.code).editText.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                isCodeInput = editable.isNotEmpty()
                changeCommitBtnState()
            }
        })
        findViewById<SinglineClearEditText>(R.id.activity_login_pwd).editText.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                isPwdInput = !TextUtils.isEmpty(editable)
                changeCommitBtnState()
            }
        })
    }

    /**
     * Called after every text change in any of the three fields, so the button follows the latest
     * flags; before the first edit it keeps whatever state the layout gives it.
     */
    private fun changeCommitBtnState() {
        findViewById<Button>(R.id.commit).isEnabled = isPhoneInput && isCodeInput && isPwdInput
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.get_code -> {
                // trim drops leading and trailing characters at or below a space, so "  " becomes
                // empty and shows the prompt instead of sending a request.
                val phone = findViewById<SinglineClearEditText>(R.id.phone_num).string.trim { it <= ' ' }
                if (TextUtils.isEmpty(phone)) {
                    toast("请输入手机号")
                    return
                }
                getSmsCode()
            }
            R.id.commit -> {
                // The password is trimmed as well, so " abc123 " is sent as "abc123".
                val phoneTrim = findViewById<SinglineClearEditText>(R.id.phone_num).string.trim { it <= ' ' }
                val pwdTrim = findViewById<SinglineClearEditText>(R.id.activity_login_pwd).string.trim { it <= ' ' }
                val codeTrim = findViewById<SinglineClearEditText>(R.id.code).string.trim { it <= ' ' }
                resetPwd(phoneTrim, pwdTrim, codeTrim)
            }
        }
    }

    private fun getSmsCode() {
        // The last argument is the current time in whole seconds; for example, 1700000000123 ms
        // becomes "1700000000".
        val call = YAApplication.instances.request.getSmsCode(
            findViewById<SinglineClearEditText>(R.id.phone_num).string,
            "recoverpass",
            (System.currentTimeMillis() / 1000).toString()
        )
        call!!.enqueue(object : CustomCallback("getSmsCode") {
            override fun onResponseSucceed(data: Any) {
                // Starting the countdown here, rather than on tap, means a failed request leaves
                // it idle.
                smsCountDownTimer!!.start()
            }
        })
    }

    private fun resetPwd(phoneNum: String, pwd: String, code: String) {
        // Both the success path and onErrorMsg hide this dialog again.
        showLoadingDialog()
        val call = YAApplication.instances.request.resetPwd(phoneNum, pwd, code)
        call.enqueue(object : CustomCallback("resetPwd") {
            override fun onResponseSucceed(data: Any) {
                hideLoadingDialog()
                toast("修改成功")
                // Opens the login screen after a successful reset; this activity is not finished
                // here.
                LoginActivity.startActivity(this@ForgetPwdActivity)
            }

            override fun onErrorMsg(msg: String, code: Int) {
                super.onErrorMsg(msg, code)
                // super runs first, so the base callback's error handling still happens before the
                // dialog is hidden.
                hideLoadingDialog()
            }
        })
    }

    // The code countdown ends with the screen.
    override fun onDestroy() {
        smsCountDownTimer?.cancel()
        super.onDestroy()
    }
}
