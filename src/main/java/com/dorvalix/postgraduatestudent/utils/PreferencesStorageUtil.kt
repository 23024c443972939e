/*
 * Keeps three app settings in the default MMKV store: whether to use HTTPS (default true), the
 * server mode (default OFFICIAL) and debug mode (default false). Each getter and setter reads or
 * writes MMKV directly, with no cached copy, so the next read sees any change. MMKV.defaultMMKV()
 * is forced non-null, so MMKV must be initialised before any of these properties is used.
 */
package com.dorvalix.postgraduatestudent.utils

import com.tencent.mmkv.MMKV

object PreferencesStorageUtil {

    private const val MMKV_HTTPS_SWITCH = "https_switch"
    private const val MMKV_OPEN_DEBUG = "open_debug"
    private const val MMKV_SERVER_MODE = "server_mode"

    /**
     * Codes stored under server_mode; the setter accepts any Int, so values outside these three
     * can also be stored.
     */
    interface ServerMode {
        companion object {
            /**
             * 测试默认服务地址
             */
            const val TEST = 1000
            /**
             * 预发默认服务地址
             */
            const val PRELOAD = 1001
            /**
             * 正式默认服务地址
             */
            const val OFFICIAL = 1002
        }
    }

    /**
     * 是否默认使用https
     */
    var isHttps: Boolean
        get() {
            val mmkv = MMKV.defaultMMKV()!!
            return mmkv.getBoolean("https_switch",true)
        }
        set(isHttps) {
            val mmkv = MMKV.defaultMMKV()!!
            mmkv.putBoolean("https_switch", isHttps)
        }

    /**
     * 默认服务
     */
    var serverMode: Int
        get() {
            val mmkv = MMKV.defaultMMKV()!!
            return mmkv.getInt("server_mode", ServerMode.OFFICIAL)
        }
        set(serverMode) {
            val mmkv = MMKV.defaultMMKV()!!
            mmkv.putInt("server_mode", serverMode)
        }

    /**
     * 开始调试模式
     */
    var debugMode: Boolean
        get() {
            val mmkv = MMKV.defaultMMKV()!!
            return mmkv.getBoolean("open_debug", false)
        }
        set(isOpen) {
            val mmkv = MMKV.defaultMMKV()!!
            mmkv.putBoolean("open_debug", isOpen)
        }


}
