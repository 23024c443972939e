/*
 * Hosts the account settings screen, whose rows open other activities, confirm logout or clearing
 * downloaded data, check for updates, and bind or unbind WeChat. onClick routes every row by view
 * id. The WeChat row is drawn from the first thirdlist entry of UserManager.user in three places:
 * onCreate draws it, onEventMsg redraws it after a bind event, and loadDataUnboundWXU updates it
 * after an unbind. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 * onResume re-reads the stored debug flag on every return to decide whether the debug row shows.
 */
package com.dorvalix.postgraduatestudent.activity.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.activity.account.AboutActivity
import com.dorvalix.postgraduatestudent.activity.account.DebugActivity
import com.dorvalix.postgraduatestudent.activity.account.EEmailActivity
import com.dorvalix.postgraduatestudent.activity.account.MolificationAccountActivity
import com.dorvalix.postgraduatestudent.activity.account.MolificationPasswordActivity
import com.dorvalix.postgraduatestudent.activity.download.DownloadUtils
import com.dorvalix.postgraduatestudent.alert.CommonRemindAlert
import com.dorvalix.postgraduatestudent.alert.UpdateAlert
import com.dorvalix.postgraduatestudent.modules.CheckVersionBean
import com.dorvalix.postgraduatestudent.modules.Thirdlist
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.EventUtil
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.FileUtils
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.PreferencesStorageUtil
import com.dorvalix.postgraduatestudent.wxapi.WXManager

import kotlinx.android.synthetic.main.activity_setting.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 说明：设置
 */
class SettingActivity : BaseTitleActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus rejects a subscriber class without @Subscribe methods, and onEventMsg satisfies
        // that. The matching unregister in onDestroy stops the bus from keeping a reference to a
        // destroyed activity.
        EventBus.getDefault().register(this)
        setBaseTitle("设置")
        logout_layout.setOnClickListener(this)
        zhuxiao_layout.setOnClickListener(this)
        change_account_layout.setOnClickListener(this)
        e_email_layout.setOnClickListener(this)
        modification_password_layout.setOnClickListener(this)
        debug_layout.setOnClickListener(this)
        debug_close.setOnClickListener(this)
        version_layout.setOnClickListener(this)
        clear_layout.setOnClickListener(this)
        wx_binding_layout.setOnClickListener(this)
        aboutus_layout.setOnClickListener(this)

        val user = UserManager.user
        if (user != null) {
            // Only thirdlist[0] is read. Status "1" shows the bound username and sets the action
            // label to unbind; any other status hides the row. When the user is null, both views
            // keep their layout defaults.
            if ("1" == user.thirdlist[0].status) {
                wx_layout.visibility = View.VISIBLE
                binding_wx.setText(user.thirdlist[0].username)
                unbound.setText("解绑")
            } else {
                wx_layout.visibility = View.GONE
                unbound.setText("未绑定")
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Both rows share one path, a confirmation dialog whose confirm calls
            // UserManager.logout. Cancel does nothing.
            R.id.logout_layout, R.id.zhuxiao_layout ->
                CommonRemindAlert(this, "您确定要退出吗？", object : CommonRemindAlert.ICommonRemindLinstener {
                    override fun confirm() {
                        UserManager.logout()
                    }

                    override fun cancel() {

                    }
                }).show()
            R.id.change_account_layout ->
                MolificationAccountActivity.startActivity(this)
            R.id.e_email_layout ->
                EEmailActivity.startActivity(this)
            R.id.modification_password_layout ->
                MolificationPasswordActivity.startActivity(this)
            R.id.aboutus_layout ->
                AboutActivity.startActivity(this)
            R.id.debug_layout ->
                DebugActivity.startActivity(this)
            R.id.debug_close ->
            {
                // Clearing the stored flag keeps the row hidden on later resumes, and hiding the
                // view here updates the screen at once.
                PreferencesStorageUtil.debugMode = false
                debug_layout.visibility = View.GONE
            }
            R.id.version_layout -> {
                checkVersion();
            }
            R.id.clear_layout -> {
                // Download records and files are removed only after confirmation. The success
                // toast follows both calls without checking any result.
                CommonRemindAlert(this, "确定要删除已下载数据吗?", object : CommonRemindAlert.ICommonRemindLinstener {
                    override fun confirm() {
                        DownloadUtils.clearAll()
                        FileUtils.deleteFile()
                        toast("清除成功")
                    }

                    override fun cancel() {}
                }).show()
            }
            R.id.wx_binding_layout -> {
                val user = UserManager.user
                if (user != null) {
                    // For a bound entry (status "1"), the user must confirm before
                    // loadDataUnboundWXU runs with that entry's openid. For any other status,
                    // binding starts through WXManager, and onEventMsg redraws the row when
                    // EVETN_WX_BIND_SUCCESS arrives.
                    if ("1" == user.thirdlist[0].status) {
                        CommonRemindAlert(this, "您确定要解绑当前微信吗？", object : CommonRemindAlert.ICommonRemindLinstener {
                            override fun confirm() {
                                loadDataUnboundWXU(user.thirdlist[0].openid)
                            }

                            override fun cancel() {

                            }
                        }).show()
                    } else {
                        WXManager.tryToBind(this)
                    }
                }
            }
        }

    }

    /**
     * 检查版本
     */
    private fun checkVersion() {
        // The current YAApplication.sVersion is sent. A state of "0" only shows a toast. Any other
        // state opens UpdateAlert with the content, URL and state, but only if versionurl is
        // non-null; a null URL shows nothing.
        YAApplication.instances.request.checkVersion(YAApplication.sVersion)
                .enqueue(object : CustomCallback("checkVersion") {
                    override fun onResponseSucceed(data: Any) {
                        // The response arrives untyped, and GsonUtils maps it onto
                        // CheckVersionBean before the state is read.
                        val bean = GsonUtils.fromAny(data, CheckVersionBean::class.java)
                        if ("0" == bean.state) {
                            toast("已是最新版本")
                        } else {
                            bean.versionurl?.let {
                                UpdateAlert(this@SettingActivity, bean.content, it, bean.state).show()
                            }
                        }
                    }

                })
    }

    fun loadDataUnboundWXU(openid: String) {
        YAApplication.instances.request.unboundThird(openid).enqueue(object : CustomCallback("unboundThird") {
            override fun onResponseSucceed(data: Any) {
                UserManager.user?.let {
                    it.thirdlist?.let {
                        // A placeholder with status "0" is inserted at index 0 rather than
                        // replacing the entry, so every later thirdlist[0] check sees the account
                        // as unbound. For example, [bound "1"] becomes ["0", bound "1"].
                        it.add(0, Thirdlist("", "0", "", ""))
                    }
                }
                toast("解绑成功")
                // The views are set directly here, with no event posted, to match the placeholder
                // just inserted.
                wx_layout.visibility = View.GONE
                unbound.setText("未绑定")
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a change to the stored flag made while another screen was on
        // top shows as soon as this screen returns.
        if(PreferencesStorageUtil.debugMode){
            debug_layout.visibility = View.VISIBLE
        }else{
            debug_layout.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting

    }

    /**
     * Runs on the main thread, which the view updates below need. EVETN_WX_BIND_SUCCESS redraws
     * the binding row from the stored user, the same way onCreate does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(events: Events) {
        // Only the bind-success code is handled; events with any other code are ignored.
        when (events.code) {
            EventUtil.EVETN_WX_BIND_SUCCESS -> {
                val user = UserManager.user
                if (user != null) {
                    if ("1" == user.thirdlist[0].status) {
                        wx_layout.visibility = View.VISIBLE
                        binding_wx.setText(user.thirdlist[0].username)
                        unbound.setText("解绑")
                    } else {
                        wx_layout.visibility = View.GONE
                        unbound.setText("未绑定")
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching the activity once
        // teardown begins.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
