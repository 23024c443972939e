/*
 * Non-cancelable privacy notice dialog. The two link texts open agreement pages in
 * WebViewActivity. The confirm and cancel buttons report to an optional IprivacytipsCallback and
 * then dismiss. Because the back key cannot close it, the caller learns the user's choice only
 * through those buttons, and only if setClickListener was called before the press.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.Context
import android.os.Bundle
import android.view.View

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.common.WebViewActivity

import kotlinx.android.synthetic.main.fragment_privacytips_dialog.*

class PrivacytipsDialogFragment(
    context: Context
) : BaseAlert(context), View.OnClickListener {

    // Null until setClickListener runs; the safe calls below mean a button press without a
    // listener just closes the dialog.
    private var listener: IprivacytipsCallback? = null
    interface IprivacytipsCallback {
        fun confirm()
        fun cancel()
    }
    // One handler serves all four views and dispatches on view id; a view with any other id has no
    // effect.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_protocol ->{
                WebViewActivity.startActivity(context, "http://app.example/user-agreement.html", "用户协议");
            }
            R.id.tv_policy ->{
                WebViewActivity.startActivity(context, "http://app.example/privacy-agreement.html", "隐私政策");

            }
            R.id.btn_confirm ->{
                listener?.confirm()
                dismiss()
            }
            R.id.btn_cancel ->{
                listener?.cancel()
                dismiss()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_privacytips_dialog)
        this.setCancelable(false)
        tv_protocol.setOnClickListener(this)
        tv_policy.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
        btn_confirm.setOnClickListener(this)
    }

    fun setClickListener(listener: IprivacytipsCallback) {
        this.listener = listener
    }
}
