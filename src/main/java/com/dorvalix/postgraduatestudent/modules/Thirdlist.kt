/*
 * Plain data holder for an openid with its status, username and untyped usertype.
 */
package com.dorvalix.postgraduatestudent.modules

data class Thirdlist(
    val openid: String,
    val status: String,
    val username: String,
    val usertype: Any
)
