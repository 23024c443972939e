/*
 * Finishes a third-party sign-in by linking a phone number, using the nonce, timestamp, signature
 * and openid passed in the launching intent. Tapping get-code validates the number, then sends a
 * signed phone check and an SMS code request. The check's error code 1030 reveals the password
 * row. Commit stays disabled until both the phone and code fields have text. It requires six or
 * more password characters only when that row is shown, then registers with phone, code, openid
 * and password. On success it stores the user, posts a login-success event and closes.
 */
package com.dorvalix.postgraduatestudent.activity.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.modules.User
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.CommonUtils
import com.dorvalix.postgraduatestudent.utils.EventUtil
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.view.SMSCountDownTimer
import com.dorvalix.postgraduatestudent.view.SinglineClearEditText
import org.greenrobot.eventbus.EventBus

class CompletedInformationActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * Counts 60 s in 1 s ticks on the get-code view. It is created in onCreate, started only after
     * a successful SMS request, and cancelled in onDestroy.
     */
    var smsCountDownTimer: SMSCountDownTimer? = null

    /**
     * Both flags are updated by the text watchers and combined in changeCommitBtnState.
     */
    private var isPhoneInput = false//是否输入了手机号
    private var isCodeInput = false//是否输入了验证码

    /**
     * Read once from intent extras in onCreate. checkPhone and regThirdparty require these values
     * to be non-null.
     */
    private var nonce: String? = null
    private var timesptamp: String? = null
    private var signature: String? = null
    private var openid: String? = null

    companion object {
        /**
         * The extra keys must match those read in onCreate, including the timesptamp spelling.
         */
        fun startyActivity(context: Context, nonce: String, timesptamp: String, signature: String, openid: String) {
            val intent = Intent(context, CompletedInformationActivity::class.java)
            intent.putExtra("nonce", nonce)
            intent.putExtra("timesptamp", timesptamp)
            intent.putExtra("signature", signature)
            intent.putExtra("openid", openid)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nonce = intent.getStringExtra("nonce")
        timesptamp = intent.getStringExtra("timesptamp")
        signature = intent.getStringExtra("signature")
        openid = intent.getStringExtra("openid")

        // The shared layout's password row starts hidden; only a 1030 reply from checkPhone makes
        // it visible.
        findViewById<LinearLayout>(R.id.layout_newPwd).visibility = View.GONE
        findViewById<TextView>(R.id.sub_title).text = "完善个人信息"
        findViewById<Button>(R.id.commit).setOnClickListener(this)
        findViewById<TextView>(R.id.get_code).setOnClickListener(this)

        findViewById<SinglineClearEditText>(R.id.phone_num).setHint("请输入您的手机号码")
        findViewById<SinglineClearEditText>(R.id.code).setHint("请输入您的验证码")
        findViewById<SinglineClearEditText>(R.id.activity_login_pwd).setHint("请设置至少六位密码")
        findViewById<SinglineClearEditText>(R.id.activity_login_pwd).setIsPwd()

        // 1000 * 60 = 60000 ms in total, ticking every 1000 ms.
        smsCountDownTimer = SMSCountDownTimer(findViewById(R.id.get_code),
            1000 * 60,
            1000)

        findViewById<SinglineClearEditText>(R.id.phone_num).editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Any non-empty text counts here; the number's format is checked only when a code
                // is requested.
                isPhoneInput = s.isNotEmpty()
                changeCommitBtnState()
            }
        })

        findViewById<SinglineClearEditText>(R.id.code).editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                isCodeInput = s.isNotEmpty()
                changeCommitBtnState()
            }
        })
    }

    /**
     * 修改按钮点击状态
     */
    private fun changeCommitBtnState() {
        findViewById<Button>(R.id.commit).let {
            // Example: phone filled and code empty leaves the button disabled; the password field
            // plays no part in this check.
            it.isEnabled = isPhoneInput && isCodeInput
        }
    }


    /**
     * Reuses the forgot-password layout, which is why onCreate hides the password row and replaces
     * the header text.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_forget_pwd
    }


    /**
     * 设置密码成功 也即注册成功
     */
    private fun regThirdparty() {
        // Sends the phone, code, openid and password fields' text in that order.
        YAApplication.instances.request.regThirdparty(findViewById<SinglineClearEditText>(R.id.phone_num).string,
            findViewById<SinglineClearEditText>(R.id.code).string,
            openid!!,
            findViewById<SinglineClearEditText>(R.id.activity_login_pwd).string)
            .enqueue(object : CustomCallback("regThirdparty") {
                override fun onResponseSucceed(data: Any) {
                    UserManager.updateUserInfo(GsonUtils.fromAny(data, User::class.java))
                    toast("信息完善成功")
                    // Posts EVETN_WX_LOGIN_SUCCESS before closing so EventBus subscribers can react
                    // to the completed account.
                    EventBus.getDefault().post(Events(EventUtil.EVETN_WX_LOGIN_SUCCESS))
                    finish()
                }
            })
    }


    private fun checkPhone() {
        YAApplication.instances.request.checkPhone(findViewById<SinglineClearEditText>(R.id.phone_num).string,
            nonce!!,
            timesptamp!!,
            signature!!)
            .enqueue(object : CustomCallback("checkPhone") {
                override fun onErrorMsg(msg: String, code: Int) {
                    // Any other error code does nothing, since this override does not call super.
                    if (code == 1030) {
                        findViewById<LinearLayout>(R.id.layout_newPwd).visibility = View.VISIBLE
                    }
                }

                // A successful check needs no action; the password row stays as it is.
                override fun onResponseSucceed(data: Any) {
                }
            })
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.get_code -> {
                // Empty input is rejected before the format check, so each case gets its own
                // toast.
                if (TextUtils.isEmpty(findViewById<SinglineClearEditText>(R.id.phone_num).string)) {
                    toast("请输入手机号")
                    return
                }
                if (!CommonUtils.isChinaPhoneNumber(findViewById<SinglineClearEditText>(R.id.phone_num).string)) {
                    toast("请输入正确手机号")
                    return
                }
                // Both requests go out together without waiting for each other, so the password
                // row may appear after the code has been sent.
                checkPhone()
                getSmsCode()
            }
            R.id.commit -> {
                if (findViewById<LinearLayout>(R.id.layout_newPwd).visibility == View.VISIBLE) {
                    // Example: with the row visible, a 5-character password is refused; with the
                    // row hidden, the length is not checked.
                    if (findViewById<SinglineClearEditText>(R.id.activity_login_pwd).string.length < 6) {
                        toast("请输入6位以上密码")
                        return
                    }
                }
                regThirdparty()
            }
        }
    }

    private fun getSmsCode() {
        val call = YAApplication.instances.request.getSmsCode(findViewById<SinglineClearEditText>(R.id.phone_num).string,
            "regthirdparty",
            (System.currentTimeMillis() / 1000).toString())
        call!!.enqueue(object : CustomCallback("getSmsCode") {
            override fun onResponseSucceed(data: Any) {
                // The countdown starts only on a successful response, not when the button is
                // tapped.
                smsCountDownTimer!!.start()
            }
        })
    }

    // The code countdown ends with the screen.
    override fun onDestroy() {
        smsCountDownTimer?.cancel()
        super.onDestroy()
    }
}
