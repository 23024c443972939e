/*
 * Wraps a mutable list of Handout records as a BasePageListResponse subtype.
 */
package com.dorvalix.postgraduatestudent.modules

data class HandoutResponse(val records: MutableList<Handout>) : BasePageListResponse<Handout>()
