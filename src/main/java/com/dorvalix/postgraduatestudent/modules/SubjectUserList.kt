/*
 * A page of subject users, held in records, built on the shared paged-response base.
 */
package com.dorvalix.postgraduatestudent.modules

data class SubjectUserList(
    val records: MutableList<SubjectUser>
) : BasePageListResponse<SubjectUser>() {

}
