/*
 * Wraps a mutable list of SubjectOrder records as a BasePageListResponse subtype.
 */
package com.dorvalix.postgraduatestudent.modules

data class OrderListResponse(val records: MutableList<SubjectOrder>) : BasePageListResponse<SubjectOrder>()
