/*
 * Base fragment that gives subclasses one shared blocking loading alert and a toast helper. The
 * alert is built lazily and hidden only after a recorded show. Toasts use a Toast rebuilt from the
 * application context on each call, and are logged instead when none exists.
 */
package com.dorvalix.postgraduatestudent.fragment

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dorvalix.postgraduatestudent.alert.BlockLoadingAlert

open class BaseFragment : Fragment() {

    private var mProgressDialog: BlockLoadingAlert? = null
    private var mHasShowDialog = false

    open fun showLoadingDialog() {
        showLoadingDialog("")
    }

    open fun showLoadingDialog(hint: String) {
        // The hint is used only when the alert is first built; later calls reuse that alert with
        // its first hint. With no attached context nothing is built, so show does nothing.
        if (mProgressDialog == null) {
            mProgressDialog = context?.let { BlockLoadingAlert(it, hint) }
        }
        mProgressDialog?.setCancelable(false)
        mProgressDialog?.show()
        mHasShowDialog = true
    }

    open fun hideLoadingDialog() {
        if (mProgressDialog != null && mHasShowDialog) {
            mProgressDialog?.dismiss()
            mHasShowDialog = false
        }
    }

    open fun toast(msg: String) {
        showToast(context, msg)
    }

    open fun showToast(context: Context?, msg: String) {
        showToast(context, msg, Toast.LENGTH_SHORT)
    }

    open fun showToast(context: Context?, msg: String, duration: Int) {
        val toast = getToast(context)
        if (toast != null) {
            toast.duration = duration
            toast.setText(msg)
            toast.show()
        } else {
            Log.i("TToast", "toast msg: $msg")
        }
    }

    private var sToast: Toast? = null
    private fun getToast(context: Context?): Toast? {
        // Without a context the last built Toast is reused, or null if none was ever made.
        if (context == null) {
            return sToast
        }
        sToast = Toast.makeText(context.applicationContext, "", Toast.LENGTH_SHORT)
        return sToast
    }
}
