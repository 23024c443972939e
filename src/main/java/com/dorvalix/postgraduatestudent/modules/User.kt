/*
 * Holds one immutable record of account, student, token and third-party fields, with no behaviour
 * beyond what a Kotlin data class generates.
 */
package com.dorvalix.postgraduatestudent.modules

/**
 * Equality, hashCode, toString and copy cover every constructor property. Fields typed Any accept
 * any non-null value, so readers must cast them. Because copy is shallow, thirdlist stays the same
 * mutable list across copies.
 */
data class User(
    val address: Any,
    val bigimgurl: Any,
    val capitalaccount: Any,
    val captchacode: Any,
    val cardid: Any,
    val dcsapidomainurl: String,
    val departlist: Any,
    val email: String,
    val id: String,
    val imgurl: String,
    val integral: Any,
    val invitecode: Any,
    val kinectauthstatus: Any,
    val kinectbrochureurl: Any,
    val lastestorderproductname: Any,
    val messageunreadcount: Int,
    val migrationstatus: String,
    val minimpparam: Any,
    val neteaseaccid: String,
    val neteasetoken: String,
    val oldpassword: Any,
    val orderproductconsumerecordnum: Any,
    val password: String,
    val phone: String,
    val realname: Any,
    val smallimgurl: Any,
    val studentbirthdatetime: Any,
    val studentid: String,
    val studentname: Any,
    val studentremarkname: Any,
    val studentsex: Any,
    val studentstatus: Any,
    val thirdlist: MutableList<Thirdlist>,
    val token: String,
    val txuserid: String,
    val txusersign: String,
    val usercardid: Any,
    val username: String,
    val watermarkurl: Any,
    val wxurl: String
)
