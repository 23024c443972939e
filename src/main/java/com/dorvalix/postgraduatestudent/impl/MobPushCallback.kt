/*
 * Handles Mob push SDK callbacks. Alias, custom-message and arrival events are only logged, and
 * tag results are ignored. When a notification is opened, its JSON extra is parsed into
 * MobPushExtra and stored on the application.
 */
package com.dorvalix.postgraduatestudent.impl

import android.content.Context
import com.mob.pushsdk.MobPushCustomMessage
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPushReceiver
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.Logger

/**
 * Mob推送返回结果回调
 */
class MobPushCallback : MobPushReceiver {

    override fun onAliasCallback(context: Context?, alias: String?, operation: Int, errorCode: Int) {
        Logger.i("MobPushCallback:alias=$alias operation=$operation errorCode=$errorCode")
    }

    override fun onCustomMessageReceive(context: Context?, message: MobPushCustomMessage?) {
        Logger.i("MobPushCallback:onCustomMessageReceive() ${message?.toString()}")
    }

    override fun onNotifyMessageReceive(context: Context?, message: MobPushNotifyMessage?) {
        Logger.i("MobPushCallback:onNotifyMessageReceive() ${message?.toString()}")
    }

    override fun onNotifyMessageOpenedReceive(context: Context?, message: MobPushNotifyMessage?) {
        try {
            Logger.i("MobPushCallback:onNotifyMessageOpenedReceive() ${message?.toString()}")
            // Only the application instance itself qualifies, so any other context skips parsing.
            if (message != null && context != null && context is YAApplication) {
                var data = "schemeData"
                // Example: extras holding only "pushData" switch the key. With neither key
                // present, casting the null lookup throws and lands in the catch.
                if (!message.extrasMap.containsKey(data)) {
                    data = "pushData"
                }
                // The chosen value must be a JSON String matching MobPushExtra's fields.
                val extra = GsonUtils.fromJson(message.extrasMap[data] as String, MobPushExtra::class.java)
                context.setMobPushExtra(extra)
            }
        } catch (e: Exception) {
            // Cast or parse failures are only logged, and no extra is set.
            Logger.i("MobPushCallback:$e")
        }

    }

    override fun onTagsCallback(context: Context?, tags: Array<out String>?, operation: Int, errorCode: Int) {
    }
}
