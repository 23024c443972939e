/*
 * Holds signed payment fields read by Gson; packageX maps to the JSON key "package", which is a
 * Kotlin keyword.
 */
package com.dorvalix.postgraduatestudent.alert

import com.google.gson.annotations.SerializedName

data class Payinfo(val sign: String, val timestamp: String, val noncestr: String, val partnerid: String, val prepayid: String, @SerializedName("package") val packageX: String, val appid: String)
