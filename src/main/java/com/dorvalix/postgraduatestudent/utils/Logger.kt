/*
 * Writes info-level messages to logcat, but only while isReleaseEnable is true.
 */
package com.dorvalix.postgraduatestudent.utils

import android.util.Log

object Logger {

    private const val TAG = "YALog"
    /**
     * Copied from the stored debug mode once, when Logger first loads; later changes to debugMode
     * do not reach it.
     */
    var isReleaseEnable = PreferencesStorageUtil.debugMode

    fun i(message: String): Unit {
        if (isReleaseEnable) {
            Log.i(TAG, message)
        }
    }

    fun i(tag: String, message: String): Unit {
        if (isReleaseEnable) {
            Log.i(tag, message)
        }
    }
}
