/*
 * Wraps a mutable records list of Coupon and extends BasePageListResponse over Coupon.
 */
package com.dorvalix.postgraduatestudent.modules

data class CouponResponse(
    val records: MutableList<Coupon>
):BasePageListResponse<Coupon>()
