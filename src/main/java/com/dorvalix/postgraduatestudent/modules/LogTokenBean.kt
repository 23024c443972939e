/*
 * Holds credential, expiration and ip fields as strings that default to null, so any of them may
 * be left out.
 */
package com.dorvalix.postgraduatestudent.modules

data class LogTokenBean(
    val accesskeyid: String? = null,
    val accesskeysecret: String? = null,
    val securitytoken: String? = null,
    val expiration:String? = null,
    val expirationtimestamp:String? = null,
    val ip:String? = null
)
