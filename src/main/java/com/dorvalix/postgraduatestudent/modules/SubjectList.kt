/*
 * Wraps a mutable list of SubjectBean records as a paged list response.
 */
package com.dorvalix.postgraduatestudent.modules

data class SubjectList(
    val records: MutableList<SubjectBean>
): BasePageListResponse<SubjectBean>()
