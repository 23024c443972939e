/*
 * Shared base for the app's screens. onCreate registers the activity with ActivityManager and
 * applies the status bar style. On API 23 and later, when a subclass opts in through
 * shouldPermission, it also asks for whichever camera and storage permissions are not yet held,
 * and a full grant leads to FileUtils.makeAppDir. The class also holds one reusable loading dialog
 * guarded by a shown flag, a toast helper, logout and soft-keyboard helpers. onDestroy is
 * @CallSuper, so subclasses keep the ActivityManager removal and the EventBus unregister.
 */
package com.dorvalix.postgraduatestudent.activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.PermissionChecker
import com.gyf.immersionbar.ImmersionBar
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.alert.BlockLoadingAlert
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.utils.ActivityManager
import com.dorvalix.postgraduatestudent.utils.FileUtils
import org.greenrobot.eventbus.EventBus

/**
 * BaseActivity，所有 Activity 的基类
 */

open class BaseActivity : AppCompatActivity() {
    companion object {
        /**
         * onRequestPermissionsResult uses this code to pick out this class's own request from any
         * others.
         */
        const val FLAG_REQUEST_PERMISSIONS_CODE = 6523
    }

    /**
     * Built once, on the first showLoadingDialog call, and reused after that, so its hint is fixed
     * by that first call. For example, showLoadingDialog("A"), then hide, then
     * showLoadingDialog("B") shows the same alert built with hint A.
     */
    private var mProgressDialog: BlockLoadingAlert? = null
    private var sToast: Toast? = null

    /**
     * True from showLoadingDialog until hideLoadingDialog, so repeated show calls do nothing, and
     * hide does nothing unless a show came first.
     */
    private var mHasShowDialog = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.instance?.addActivity(this)
        setStatusBarColor()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldPermission()) {
            val permissions = initPermissionsArray()
            // When all three permissions are already held, the list is empty and no request is
            // made, so makeAppDir is never reached from this path.
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toTypedArray(), FLAG_REQUEST_PERMISSIONS_CODE)
            }
        }
    }

    @CallSuper
    override fun onDestroy() {
        ActivityManager.instance?.removeActivity(this)
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    open fun shouldPermission(): Boolean {
        return false
    }

    /**
     * 设置全局状态栏颜色，子类可重写此方法修改状态颜色
     */
    open fun setStatusBarColor() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true)//状态栏深色字体图标
            .statusBarColor(R.color.white)//状态栏颜色
            .init()
    }

    /**
     * 显示加载对话框
     */
    @JvmOverloads
    open fun showLoadingDialog(hint: String = "") {
        if (mHasShowDialog) {
            return
        }
        if (mProgressDialog == null) {
            mProgressDialog = BlockLoadingAlert(this, hint)
        }
        mProgressDialog?.show()
        mProgressDialog?.startLoading()
        mHasShowDialog = true
    }

    /**
     * 隐藏加载对话框
     */
    open fun hideLoadingDialog() {
        if (null != mProgressDialog && mHasShowDialog) {
            mProgressDialog?.dismiss()
            mHasShowDialog = false
        }
    }

    open fun toast(msg: String) {
        showToast(this, msg)
    }

    /**
     * 提示文本内容
     */
    open fun showToast(context: Context?, msg: String) {
        showToast(context, msg, Toast.LENGTH_SHORT)
    }

    open fun showToast(context: Context?, msg: String, duration: Int) {
        // getToast makes a fresh toast whenever a context is given. With a null context it falls
        // back to the last toast made, or to a log line if none was made yet.
        val toast = getToast(context)
        if (toast != null) {
            toast.duration = duration
            toast.setText(msg)
            toast.show()
        } else {
            Log.i("TToast", "toast msg: $msg")
        }
    }

    /**
     * 用 ApplicationContext 新建 Toast；context 为空时返回上次创建的 Toast
     */
    private fun getToast(context: Context?): Toast? {
        if (context == null) {
            return sToast
        }
        // Built from the application context so the toast does not refer to this activity;
        // showToast sets the real text and duration before show.
        sToast = Toast.makeText(context.applicationContext, "", Toast.LENGTH_SHORT)
        return sToast
    }

    /**
     * Collects only the permissions not yet granted, in camera, write, read order. For example,
     * with camera already granted the result is WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE.
     */
    private fun initPermissionsArray(): List<String> {
        val permissionsList = ArrayList<String>()
        if (!hasPermission(Manifest.permission.CAMERA)) {
            permissionsList.add(Manifest.permission.CAMERA)
        }

        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        return permissionsList
    }

    private fun hasPermission(permission: String): Boolean {
        return PermissionChecker.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    @CallSuper
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this class's own request is handled; other codes just go to super.
        if (requestCode == FLAG_REQUEST_PERMISSIONS_CODE) {
            var allGranted = true
            // A single denial fails the whole request. An empty grantResults leaves allGranted
            // true, so makeAppDir still runs.
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }
            // On any denial the user is told, and the app directory is not created; nothing asks
            // for the permissions again here.
            if (!allGranted) {
                toast("请先授权相关权限，否则可能无法正常使用")
                return
            }
            FileUtils(this).makeAppDir()
        }
    }

    /**
     * 登出操作
     */
    open fun logout() {
        FileUtils.deleteFile()
        UserManager.logout()
    }

    fun hideSoftInputFromWindow() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null before the window's decor exists; then there is no token and
        // nothing is hidden.
        val decorView = window.peekDecorView()
        if (null != decorView) {
            imm.hideSoftInputFromWindow(
                decorView.windowToken,
                0
            )
        }
    }

    fun showSoftInputFromWindow(et: EditText) {
        // Focus is requested first so the EditText is the view the input method attaches to.
        et.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
    }
}
