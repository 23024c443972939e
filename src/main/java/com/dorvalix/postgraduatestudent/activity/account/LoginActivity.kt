/*
 * Runs the phone-and-password login screen: it checks both fields, sends the login request, and on
 * success updates the user, posts a login event, opens MainActivity and finishes. Two text
 * watchers keep the login button enabled only while both fields hold text. The activity is on the
 * EventBus from onCreate to onDestroy, so onEventMsg can close it when a WeChat login succeeds
 * elsewhere. Taps on the title bar feed a timed counter that can turn on debug mode, and further
 * links open registration, password reset and third-party login.
 */
package com.dorvalix.postgraduatestudent.activity.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.activity.MainActivity
import com.dorvalix.postgraduatestudent.modules.User
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.EventUtil
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.PreferencesStorageUtil
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseTitleActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserManager.setOldUser()
        // Registration here is paired with the unregister in onDestroy, and onEventMsg receives
        // nothing without it.
        EventBus.getDefault().register(this)
        login_login_btn.setOnClickListener(this)
        activity_login_register.setOnClickListener(this)
        activity_login_forget_pwd.setOnClickListener(this)
        thirdly_login.setOnClickListener(this)
        // The title bar gets this listener only to drive the tap counter in onClick.
        findViewById<View>(R.id.base_title).setOnClickListener(this)
        activity_login_account.hint = "请输入您的手机号码"
        activity_login_account.editText.maxEms = 11
        // The number input type only restricts the keyboard to digits; the 11-digit limit is
        // enforced by the watcher's toast and the check in onClick.
        activity_login_account.editText.inputType = InputType.TYPE_CLASS_NUMBER
        activity_login_pwd.hint = "请输入您的密码"
        activity_login_pwd.setIsPwd()
        // Enables the button when the account gets text and the password field already has some,
        // and disables it when the account is emptied; in any other case the button state is left
        // as it was.
        activity_login_account.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    if (!TextUtils.isEmpty(activity_login_pwd.string)) {
                        login_login_btn.isEnabled = true
                    }
                    // Only warns, once for each edit past 11 characters; the text is kept and the
                    // button state is not changed here.
                    if (s.length > 11) {
                        toast("手机号长度超过11位")
                    }
                } else {
                    login_login_btn.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        activity_login_pwd.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    if (!TextUtils.isEmpty(activity_login_account.string)) {
                        login_login_btn.isEnabled = true
                    }
                } else {
                    login_login_btn.isEnabled = false
                }
                // Removing the spaces leaves an empty string only when the password is all spaces,
                // e.g. "   " splits into four empty pieces that join to ""; this only shows a
                // toast and the text is kept.
                if (s.toString().contains(" ")){
                    val array = s.toString().split(" ")
                    var withoutSpaces = ""
                    array.forEach {
                        withoutSpaces += it
                    }
                    if (withoutSpaces ==""){
                        toast("密码不支持全部空格")
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The checks run in order, and the first one that fails shows its toast and returns
            // before any request.
            R.id.login_login_btn -> {
                if (TextUtils.isEmpty(activity_login_account.string)) {
                    toast("账号不能为空")
                    return
                }
                // trim { it <= ' ' } strips spaces and control characters, so "13812345678 " with
                // a trailing space passes this 11-character check.
                if (activity_login_account.string!!.trim { it <= ' ' }.length > 11) {
                    toast("手机号长度大于11位")
                    return
                }
                if (TextUtils.isEmpty(activity_login_pwd.string)) {
                    toast("密码不能为空")
                    return
                }
                // The "111111"/"111111" pair opens DebugActivity instead of logging in, but only
                // while serverMode is not OFFICIAL.
                if (activity_login_account.string == "111111"
                    && PreferencesStorageUtil.serverMode != PreferencesStorageUtil.ServerMode.OFFICIAL) {
                    if (activity_login_pwd.string == "111111") {
                        // 切换到开发环境
                        DebugActivity.startActivity(this)
                        return
                    }
                }
                // The account is trimmed the same way it was checked, so the value sent matches
                // the value checked; the password is sent as typed.
                val account = activity_login_account.string!!.trim { it <= ' ' }
                val pwd = activity_login_pwd.string

                login(account, pwd)
            }
            R.id.wechat_login, R.id.thirdly_login -> {
                WXLoginActivity.startActivity(this)
            }
            R.id.activity_login_register -> {
                activity_login_pwd.clear()
                startActivity(Intent(this, RegisterActivity::class.java))
            }
            R.id.activity_login_forget_pwd -> {
                activity_login_pwd.clear()
                startActivity(Intent(this, ForgetPwdActivity::class.java))
            }
            R.id.base_title -> {
                // 两秒内连续点击标题8次开启调试模式
                if (firstClickTime > 0) {
                    if (SystemClock.uptimeMillis() - firstClickTime < 2000) {
                        mClickSum++
                        if (mClickSum >= 8) {
                            toast("开启调试模式")
                            PreferencesStorageUtil.debugMode = true
                        }
                    } else {
                        firstClickTime = SystemClock.uptimeMillis();
                        mClickSum = 1;
                    }
                } else {
                    firstClickTime = SystemClock.uptimeMillis();
                    mClickSum = 1;
                }
            }
        }
    }

    private fun login(phone: String, pwd: String) {
        // The dialog shown here is hidden on both the success and the error path.
        showLoadingDialog()
        YAApplication.instances.request.login(phone, pwd)
            .enqueue(
                object : CustomCallback("login") {
                    override fun onResponseSucceed(data: Any) {
                        hideLoadingDialog()
                        // The token is stored, the MMKV login flag set and IM logged in before
                        // EVETN_LOGIN is posted and MainActivity opens.
                        UserManager.updateUserInfo(GsonUtils.fromAny(data, User::class.java))
                        // The event is posted after updateUserInfo, so subscribers see the new
                        // user.
                        EventBus.getDefault().post(Events(EventUtil.EVETN_LOGIN))
                        MainActivity.startActivity(this@LoginActivity)
                        finish()
                    }

                    override fun onErrorMsg(msg: String, code: Int) {
                        // The base callback runs first; this screen stays open so the user can try
                        // again.
                        super.onErrorMsg(msg, code)
                        hideLoadingDialog()
                    }
                }
            )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(events: Events) {
        // Only EVETN_WX_LOGIN_SUCCESS closes this screen; other codes are ignored.
        if (events.code == EventUtil.EVETN_WX_LOGIN_SUCCESS) {
            // A WeChat login finishes elsewhere, so this screen has to close itself to drop out of
            // the back stack.
            finish()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * A value of 0 means the title has not been tapped yet; both fields live only as long as this
     * activity.
     */
    private var firstClickTime: Long = 0
    private var mClickSum: Int = 0

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent()
            intent.setClass(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }
}
