/*
 * Paged address list response, and the addresses arrive in records.
 */
package com.dorvalix.postgraduatestudent.activity.address

import com.dorvalix.postgraduatestudent.modules.BasePageListResponse

data class AddressResponse(val records: MutableList<Address>): BasePageListResponse<Address>()
