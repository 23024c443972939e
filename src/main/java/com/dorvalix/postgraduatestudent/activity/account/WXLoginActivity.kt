/*
 * Entry screen for signing in, offering account login, registration, WXManager login and two
 * policy pages. Registration and WXManager login proceed only when cbAgree is checked. Otherwise a
 * toast asks the user to agree first. The screen registers with the default EventBus in onCreate
 * and unregisters in onDestroy. Because of that, onEventMsg gets events on the main thread only
 * while the screen exists and can close it when a login finishes elsewhere.
 */
package com.dorvalix.postgraduatestudent.activity.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.activity.MainActivity
import com.dorvalix.postgraduatestudent.activity.common.WebViewActivity
import com.dorvalix.postgraduatestudent.utils.EventUtil
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.wxapi.WXManager
import kotlinx.android.synthetic.main.activity_wx_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WXLoginActivity : BaseTitleActivity(), View.OnClickListener {


    companion object {
        fun startActivity(context: Context) {
            val intent = Intent()
            intent.setClass(context, WXLoginActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_wx_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here lets events posted while this screen is alive reach onEventMsg. It
        // pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        login_login_btn.setOnClickListener(this)
        activity_login_register.setOnClickListener(this)
        thirdly_login.setOnClickListener(this)
        privacy_btn.setOnClickListener(this)
        protrol_btn.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.login_login_btn -> {
                // Opens without finishing. If an EVETN_LOGIN event later arrives, onEventMsg
                // closes this screen.
                LoginActivity.startActivity(this)
            }
            R.id.activity_login_register -> {
                if (cbAgree.isChecked) {
                    startActivity(Intent(this, RegisterActivity::class.java))
                } else {
                    toast("请先阅读并同意相关政策协议")
                }

            }

            R.id.thirdly_login -> {
                if (cbAgree.isChecked) {
                    WXManager.tryToLogin(this)
                } else {
                    toast("请先阅读并同意相关政策协议")
                }
            }
            R.id.privacy_btn -> {
                // Both policy pages use the same WebViewActivity, and only the address and title
                // differ.
                WebViewActivity.startActivity(this, "http://www.edu-portal.example/privacy-agreement.html",
                        "隐私政策")

            }
            R.id.protrol_btn -> {
                WebViewActivity.startActivity(this, "http://www.edu-portal.example/user-agreement.html",
                        "用户协议")
            }
        }

    }

    /**
     * MAIN thread mode lets the handler start activities and finish, even when the event is posted
     * from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(events: Events) {
        // EVETN_WX_LOGIN_SUCCESS opens the main screen and closes this one. EVETN_LOGIN only
        // closes it. Other codes are ignored.
        if (events.code == EventUtil.EVETN_WX_LOGIN_SUCCESS) {
            MainActivity.startActivity(this)
            finish()
        } else if (events.code == EventUtil.EVETN_LOGIN) {
            finish()
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
