/*
 * Keeps the login session in memory, backed by the default MMKV store so that it survives
 * restarts. The token and user getters fall back to stored values when the in-memory field is
 * empty, and their setters write through to MMKV. updateUserInfo stores a user, its token and a
 * logged-in flag, then logs into IM. logout undoes each of these and opens WXLoginActivity.
 */
package com.dorvalix.postgraduatestudent.modules

import android.content.Intent
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.account.WXLoginActivity
import com.dorvalix.postgraduatestudent.im.IMManager
import com.dorvalix.postgraduatestudent.utils.ActivityManager
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.tencent.mmkv.MMKV

object UserManager {
    const val MMKV_KEY_IS_NEW_USER = "mmkv_key_is_new_user"

    private const val MMKV_KEY_USER_LOGIN_TOKEN = "mmkv_key_user_login_token"
    const val MMKV_USER = "key_user"

    /**
     * A null or empty field falls through to MMKV on every read, and the stored value is not
     * cached back into the field.
     */
    var token: String? = null
        get() {
            if (field != null && field!!.isNotEmpty()) return field
            val mmkv = MMKV.defaultMMKV()
            return mmkv?.decodeString(MMKV_KEY_USER_LOGIN_TOKEN, null)
        }
        set(value) {
            field = value
            val mmkv = MMKV.defaultMMKV()
            mmkv?.putString(MMKV_KEY_USER_LOGIN_TOKEN, field)
        }
    var user: User? = null
        get() {
            return if (field != null) {
                field
            } else {
                // An empty or missing stored string yields the null field; otherwise the JSON is
                // parsed again on every access.
                MMKV.defaultMMKV()?.decodeString(MMKV_USER, null)?.takeIf { it.isNotEmpty() }?.let {
                    return GsonUtils.fromJson(
                        it, User::class.java
                    )
                } ?: field

            }
        }
        set(value) {
            field = value
            val mmkv = MMKV.defaultMMKV()
            mmkv?.putString(MMKV_USER, GsonUtils.toJson(field))
        }

    var currentOrderId: String? = null

    const val MMKV_KEY_USER_IS_LOGIN = "mmkv_key_user_is_login"

    /**
     * Both a non-empty token and the stored login flag are needed; the !! throws if defaultMMKV()
     * returns null.
     */
    fun isLogin(): Boolean {
        return token != null && token!!.isNotEmpty()
                && MMKV.defaultMMKV()?.getBoolean(MMKV_KEY_USER_IS_LOGIN, false)!!
    }

    fun isNewUser(): Boolean {
        return MMKV.defaultMMKV()?.getBoolean(
            MMKV_KEY_IS_NEW_USER, true
        )!!
    }

    fun setOldUser() {
        MMKV.defaultMMKV()?.putBoolean(
            MMKV_KEY_IS_NEW_USER, false
        )
    }

    fun updateUserInfo(user: User) {
        this.user = user
        token = user.token
        MMKV.defaultMMKV()?.putString(
            MMKV_KEY_USER_LOGIN_TOKEN, token
        )
        MMKV.defaultMMKV()?.putBoolean(MMKV_KEY_USER_IS_LOGIN, true)

        IMManager.loginTIM()
    }

    fun logout() {
        IMManager.logoutTIM()
        user = null
        MMKV.defaultMMKV()?.remove(MMKV_USER)
        // The empty string keeps the getter falling back to MMKV, and the key is removed there
        // just below.
        token = ""
        MMKV.defaultMMKV()?.putBoolean(MMKV_KEY_USER_IS_LOGIN, false)
        MMKV.defaultMMKV()?.remove(MMKV_KEY_USER_LOGIN_TOKEN)

        val intent = Intent(YAApplication.context, WXLoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        ActivityManager.instance?.close()
        YAApplication.context.startActivity(intent)
    }
}
