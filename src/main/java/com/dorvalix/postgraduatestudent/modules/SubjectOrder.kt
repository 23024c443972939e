/*
 * Carries one order as read-only fields: amounts, Long date-times, status strings, the SubjectBean
 * products it covers, an optional service info and a payment code URL; fields typed Any accept any
 * non-null value.
 */
package com.dorvalix.postgraduatestudent.modules

data class SubjectOrder(
    val allowrefundstatus: String,
    val amount:Double,
    val couponamount: Int,
    val createdatetime: Long,
    val departid: String,
    val departname: Any,
    val departtel: Any,
    val departurl: Any,
    val discountamount: Int,
    val expiredatetime: Long,
    val id: String,
    val orderrefunds: Any,
    val outtradeno: String,
    val period:String,
    val refundstatus: String,
    val status: String,
    val statusname: String,
    val studentid: String,
    val studentremarkname: Any,
    val subjectproductList: List<SubjectBean>,
    val type: String,
    val userid: String,
    val serviceinfo: SubjectServiceInfo?,
    val wxpcwebpaycodeurl:String

)
