/*
 * Logs the signed-in user into the Tencent IM SDK with their stored id and signature, retries a
 * limited number of times on failure, and logs out. It also holds the shared set of callbacks that
 * IMMessageListener uses to deliver each parsed incoming message.
 */
package com.dorvalix.postgraduatestudent.im

import android.text.TextUtils
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.utils.Logger
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager

/**
 * TIM 登录管理类
 */
object IMManager {
    /**
     * IMMessageListener walks this set for every parsed entity. As a set, it holds each callback
     * at most once.
     */
    val mITIMMsgReceivedCallbacks: MutableSet<TIMMessageCallback> = mutableSetOf()


    fun addITIMMsgReceivedCallback(itimMsgReceivedCallback: TIMMessageCallback) {
        if (!mITIMMsgReceivedCallbacks.contains(itimMsgReceivedCallback)) {
            mITIMMsgReceivedCallbacks.add(itimMsgReceivedCallback)
        }
    }

    fun removeITIMMsgReceivedCallback(itimMsgReceivedCallback: TIMMessageCallback) {
        if (mITIMMsgReceivedCallbacks.contains(itimMsgReceivedCallback)) {
            mITIMMsgReceivedCallbacks.remove(itimMsgReceivedCallback)
        }
    }

    /**
     * Counts consecutive failed attempts. It resets to 0 on success or when the limit is reached,
     * so the next call starts afresh.
     */
    private var loginCount = 0
    fun loginTIM() {
        UserManager.user?.also {
            try {
                val userId = it.txuserid
                val userSign = it.txusersign
                Logger.i("txuserid--->" + userId)
                // Does nothing when there is no signed-in user or when either credential is empty.
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSign))
                    return
                V2TIMManager.getInstance().login(
                        userId, userSign, object : V2TIMCallback {
                    override fun onSuccess() {
                        loginCount = 0
                        Logger.i("成功：TIM_login_user--->" + V2TIMManager.getInstance().loginUser)
                    }

                    override fun onError(code: Int, desc: String?) {
                        Logger.i("失败：code-->" + code + " msg-->" + desc + " loginCount-->" + loginCount)
                        // 登录失败时最多重试 4 次
                        if (loginCount < 4) {
                            // While the count is 0 to 3, a new attempt starts and the count rises.
                            // A failure seen at 4 resets the count to 0 and stops.
                            loginTIM()
                            loginCount++
                        } else {
                            loginCount = 0
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    fun logoutTIM() {
        V2TIMManager.getInstance().logout(object : V2TIMCallback {
            override fun onError(code: Int, desc: String?) {}

            override fun onSuccess() {}
        })
    }


}
