/*
 * Immutable holder for one ad record; every field is a String except seq.
 */
package com.dorvalix.postgraduatestudent.utils

data class AdInfo(
    val departid: String,
    val detailid: String,
    val detailtype: String,
    val imageurl: String,
    val seq: Int,
    val type: String,
    val webpcurl: String
)
