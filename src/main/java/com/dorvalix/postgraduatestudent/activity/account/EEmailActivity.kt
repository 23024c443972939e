/*
 * Lets the signed-in user submit a new e-mail address. initData shows the current address from
 * UserManager as the input hint. onClick validates the trimmed input with isEmail; if it passes,
 * it sends the address through signUpEmail on the application's request API and closes the screen
 * at once. The callback later hides the loading dialog and either toasts success or defers to
 * CustomCallback's error handling.
 */
package com.dorvalix.postgraduatestudent.activity.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback

import kotlinx.android.synthetic.main.activity_e_email.*

import java.util.regex.Pattern

/**
 * @Description 更换电子邮箱
 */
class EEmailActivity : BaseTitleActivity(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_e_email
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBaseTitle("电子邮箱")
        initData()
    }

    private fun initData() {
        confirmation_email.setOnClickListener(this)

        // user!! throws a NullPointerException if no user is held, so this screen needs a
        // logged-in user. The current address goes into the hint and not the text, so the field
        // starts empty.
        val email = UserManager.user!!.email
        if (!TextUtils.isEmpty(email)) {
            e_email_num.hint = email + "(点击更换)"
        } else {
            e_email_num.hint = "请输入您的电子邮箱"
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.confirmation_email -> {
                // The input is trimmed first, so surrounding spaces do not fail validation.
                val email = e_email_num.getText().toString().trim()
                if (!isEmail(email)) {
                    toast("邮箱有误")
                } else {
                    getConfirmationEmail(email)
                    finish()
                }
            }
        }
    }

    private fun getConfirmationEmail(email: String) {
        showLoadingDialog()
        YAApplication.getInstances()
            .request
            .signUpEmail(email)
            .enqueue(object : CustomCallback("updateemail") {
                override fun onResponseSucceed(data: Any) {
                    hideLoadingDialog()
                    toast("邮箱更改成功")
                }

                // super.onErrorMsg runs first, then the loading dialog is hidden, so both outcomes
                // end with the dialog closed.
                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    hideLoadingDialog()
                }
            })
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent()
            intent.setClass(context, EEmailActivity::class.java)
            context.startActivity(intent)
        }

        fun isEmail(email: String): Boolean {
            //用户名可以为数字利字符 域名（gmail,yahoo，163信箱等等）89.com网站域名;.com.cn.net网站域名;
            val regex =
                "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9" +
                        "]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9" +
                        "\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9" +
                        "]{1,3})(\\]?)$"
            val p = Pattern.compile(regex)
            return p.matcher(email).matches()
        }
    }
}
