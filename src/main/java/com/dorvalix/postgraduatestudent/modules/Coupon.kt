package com.dorvalix.postgraduatestudent.modules

/**
 * The expiry and usability flags are Strings, stored apart from expiredatetime.
 */
data class Coupon(
    val amount: Float, //优惠额度
    val expiredatetime: Long, //过期时间
    val expirestatus: String, //是否过期
    val id: String,
    val limitlowestamount: Float,//最低金额限制
    val name: String, //优惠券名称
    val usablestatus: String //是否可用
)
