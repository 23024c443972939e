/*
 * Provides a developer screen that shows screen metrics and lets the user choose the backend
 * server mode and toggle HTTPS, both stored in PreferencesStorageUtil. onCreate reads the stored
 * mode once to highlight one of three server buttons, and restores the HTTPS switch before wiring
 * its listener. The server buttons go through onClick to changeServer, which writes the new mode
 * only after the user confirms a dialog, then rebuilds the application's request API and logs out.
 * Toggling HTTPS writes the flag and rebuilds the request API at once, with no dialog and no
 * logout.
 */
package com.dorvalix.postgraduatestudent.activity.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.alert.CommonRemindAlert
import com.dorvalix.postgraduatestudent.utils.CommonUtils
import com.dorvalix.postgraduatestudent.utils.PreferencesStorageUtil

import kotlinx.android.synthetic.main.activity_debug.*

/**
 * Description：调试界面 设置切换服务器
 */
class DebugActivity : BaseTitleActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_debug
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBaseTitle("开发者模式")

        // Builds a multi-line readout of width, height, density and densityDpi from CommonUtils;
        // the text is set once, here.
        check_resolution.text =
            "屏幕参数：\nscreenWidth=${CommonUtils.getScreenWidth()}\nscreenHeight=${CommonUtils.getScreenHeight()}\nscreenDensity=${CommonUtils.getScreenDensity()}\nscreenDensityDpi=${CommonUtils.getScreenDensityDpi()}"

        // All four buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        server_test.setOnClickListener(this)
        server_preload.setOnClickListener(this)
        server_official.setOnClickListener(this)
        clear_cache_db.setOnClickListener(this)

        // 1000 测试服, 1001 预发布, 其他为正式服
        when (PreferencesStorageUtil.serverMode) {
            // The active mode's button gets the red background and white text, and the other two
            // get the white background and normal text. This is painted only here, from the mode
            // stored when the screen is created.
            PreferencesStorageUtil.ServerMode.TEST -> {
                server_test.setBackgroundResource(R.drawable.bg_rounded_red_2dp)
                server_test.setTextColor(ContextCompat.getColor(this, R.color.white))
                server_preload.setBackgroundResource(R.drawable.bg_rounded_white_7dp)
                server_preload.setTextColor(ContextCompat.getColor(this, R.color.text_normal_color))
                server_official.setBackgroundResource(R.drawable.bg_rounded_white_7dp)
                server_official.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.text_normal_color
                    )
                )
            }
            PreferencesStorageUtil.ServerMode.PRELOAD -> {
                server_test.setBackgroundResource(R.drawable.bg_rounded_white_7dp)
                server_test.setTextColor(ContextCompat.getColor(this, R.color.text_normal_color))
                server_preload.setBackgroundResource(R.drawable.bg_rounded_red_2dp)
                server_preload.setTextColor(ContextCompat.getColor(this, R.color.white))
                server_official.setBackgroundResource(R.drawable.bg_rounded_white_7dp)
                server_official.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.text_normal_color
                    )
                )
            }
            else -> {
                // Reached for OFFICIAL and for any other stored value, so an unknown mode is shown
                // as the official server.
                server_test.setBackgroundResource(R.drawable.bg_rounded_white_7dp)
                server_test.setTextColor(ContextCompat.getColor(this, R.color.text_normal_color))
                server_preload.setBackgroundResource(R.drawable.bg_rounded_white_7dp)
                server_preload.setTextColor(ContextCompat.getColor(this, R.color.text_normal_color))
                server_official.setBackgroundResource(R.drawable.bg_rounded_red_2dp)
                server_official.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        }

        // Checked is set before the listener is attached, so restoring the saved state neither
        // fires the listener nor rebuilds the API. When isHttps is false, the switch keeps its
        // layout default.
        if (PreferencesStorageUtil.isHttps) {
            open_https.isChecked = true
        }
        // Each toggle stores the flag and rebuilds the request API immediately.
        open_https.setOnCheckedChangeListener { buttonView, isChecked ->
            PreferencesStorageUtil.isHttps = isChecked
            YAApplication.getInstances().freshRequestApi()
        }
    }

    // A null view gives a null id, so no branch matches.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.server_test -> {
                changeServer(PreferencesStorageUtil.ServerMode.TEST)
            }
            R.id.server_preload -> {
                changeServer(PreferencesStorageUtil.ServerMode.PRELOAD)
            }
            R.id.server_official -> {
                changeServer(PreferencesStorageUtil.ServerMode.OFFICIAL)
            }
            R.id.clear_cache_db -> {
                toast("清除成功")
            }
        }
    }

    // The mode is one of the Int constants in ServerMode, and nothing is stored until the user
    // confirms. The mode is written before freshRequestApi and logout run, so anything they read
    // from PreferencesStorageUtil already sees the new server.
    private fun changeServer(mode: Int) {
        CommonRemindAlert(this, "切换服务器后要重新登录哦！", object : CommonRemindAlert.ICommonRemindLinstener {
            override fun confirm() {
                PreferencesStorageUtil.serverMode = mode
                YAApplication.getInstances().freshRequestApi()
                logout()
            }

            // Cancelling leaves the stored mode and the current session untouched.
            override fun cancel() {
            }

        }).show()
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, DebugActivity::class.java)
            context.startActivity(intent)
        }
    }
}
