/*
 * Launch screen that picks the first route for the app. A new user sees a privacy prompt two
 * seconds in: confirming opens the main screen and cancelling closes this one. A returning user
 * without a token goes straight to the main screen. One with a token has their profile fetched
 * first, and both success and a reported error still lead to the main screen. Platform config is
 * requested on every launch, whichever branch runs.
 */
package com.dorvalix.postgraduatestudent.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.gyf.immersionbar.ImmersionBar
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.alert.PrivacytipsDialogFragment
import com.dorvalix.postgraduatestudent.modules.User
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.YAConfigManager

class SplanshActivity : BaseActivity() {

    /**
     * Main-looper handler that holds the delayed prompt, so onDestroy can drop it if the screen
     * closes first.
     */
    private val mHandler = Handler(Looper.getMainLooper())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splansh)

        if (UserManager.isNewUser()) {
            // The prompt shows 2000 ms after onCreate, on the main thread; it is only queued here.
            mHandler.postDelayed({
                val dialogStart = PrivacytipsDialogFragment(this)
                dialogStart.setClickListener(object : PrivacytipsDialogFragment.IprivacytipsCallback {
                    override fun cancel() {
                        finish()
                    }

                    override fun confirm() {
                        MainActivity.startActivity(this@SplanshActivity)
                        finish()
                    }
                })
                dialogStart.show()
            }, 2000)
        } else {
            // A null or empty token leaves no session to refresh, so the profile request is
            // skipped.
            if (UserManager.token.isNullOrEmpty()) {
                MainActivity.startActivity(this)
                finish()
            } else
                getUserInfo()
        }
        // Sits outside the branches, so it also runs while the prompt is still pending.
        YAConfigManager.platformConfig()
    }


    private fun getUserInfo() {
        YAApplication.instances.request.getUserInfo().enqueue(object : CustomCallback("getUserInfo") {
            override fun onResponseSucceed(data: Any) {
                UserManager.updateUserInfo(GsonUtils.fromAny(data, User::class.java))
                MainActivity.startActivity(this@SplanshActivity)
                finish()
            }

            // An error reported here goes to the base handling first, then still opens the main
            // screen.
            override fun onErrorMsg(msg: String, code: Int) {
                super.onErrorMsg(msg, code)
                MainActivity.startActivity(this@SplanshActivity)
                finish()
            }
        })
    }

    override fun setStatusBarColor() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(false)
            .statusBarColor(R.color.color_splansh_top)
            .init()
    }

    // The privacy dialog still waiting to show belongs to this screen; it goes with it.
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
