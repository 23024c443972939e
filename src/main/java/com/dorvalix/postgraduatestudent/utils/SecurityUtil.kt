package com.dorvalix.postgraduatestudent.utils

object SecurityUtil {

    /**
     * Signature sent to the third-party login: SHA-1 over the sorted nonce, timestamp and signature seed.
     */
    fun checkSignature(params: MutableMap<String, String>): String {
        return Tools.checkSignature(params["nonce"], params["timestamp"], params["signature"]) ?: ""
    }
}
