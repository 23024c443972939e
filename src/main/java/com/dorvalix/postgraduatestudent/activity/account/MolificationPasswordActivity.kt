/*
 * Lets a signed-in user change their password. onCreate labels the three password fields, masks
 * their input, then wires the submit and forgot-password controls to onClick. Submitting checks,
 * in order, that the old, new and confirmation entries are non-empty and that the new and
 * confirmation entries match, and it stops at the first failure with a toast. Only when every
 * check passes does getConfirmationNewPass send the update request. It keeps a loading dialog up
 * until the callback answers and closes the screen on success.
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
import com.dorvalix.postgraduatestudent.network.CustomCallback
import kotlinx.android.synthetic.main.activity_molification_password.*

class MolificationPasswordActivity : BaseTitleActivity(), View.OnClickListener {

    companion object {
        /**
         * Starts this screen from any context. The intent carries no extras, so the screen needs
         * no arguments.
         */
        fun startActivity(context: Context) {
            val intent = Intent()
            intent.setClass(context, MolificationPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }


    override fun getLayoutId() = R.layout.activity_molification_password

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBaseTitle("修改密码")
        old_password.setHint("请输入旧密码")
        new_password.setHint("请输入新密码")
        confirmation_password.setHint("请再次输入新密码")
        old_password.setIsPwd()
        new_password.setIsPwd()
        confirmation_password.setIsPwd()
        initData()
    }

    private fun initData() {
        complete_password_confirmation.setOnClickListener(this)
        activity_login_forget_pwd.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_login_forget_pwd -> {
                // Opens the reset flow without finishing, so going back returns here with the
                // typed entries intact.
                startActivity(Intent(this, ForgetPwdActivity::class.java))
            }
            R.id.complete_password_confirmation -> {
                val mOldPass = old_password.getString()
                val mNewPass = new_password.getString()
                val mConfirmPass = confirmation_password.getString()
                if (!TextUtils.isEmpty(mOldPass)) {
                    if (!TextUtils.isEmpty(mNewPass)) {
                        if (!TextUtils.isEmpty(mConfirmPass)) {
                            // Exact string comparison, so "abc" and "abc " differ and show the
                            // mismatch toast.
                            if (mNewPass == mConfirmPass) {
                                // Passing the confirmation text is the same as passing the new
                                // one, since the two were just checked equal.
                                getConfirmationNewPass(mOldPass, mConfirmPass)
                            } else {
                                toast("新密码与确认密码不同")
                            }
                        } else {
                            toast("确认密码为空")
                        }
                    } else {
                        toast("新密码为空")
                    }
                } else {
                    toast("旧密码为空")
                }
            }
        }
    }

    private fun getConfirmationNewPass(mOldPass: String, mNewPass: String) {
        // Both callbacks below hide this dialog, so it is dismissed whether the request succeeds
        // or reports an error.
        showLoadingDialog()
        YAApplication.getInstances().getRequest().updatePassword( mOldPass,mNewPass).enqueue(object : CustomCallback("updatePassword") {
            override fun onResponseSucceed(data: Any) {
                hideLoadingDialog()
                toast("修改成功")
                finish()
            }

            override fun onErrorMsg(msg: String, code: Int) {
                // The base handler runs first, then the dialog is dismissed and a generic failure
                // toast is shown. The screen stays open so the user can try again.
                super.onErrorMsg(msg, code)
                hideLoadingDialog()
                toast("修改失败")
            }

        })
    }
}
