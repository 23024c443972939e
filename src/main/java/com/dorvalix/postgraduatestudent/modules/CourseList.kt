/*
 * Holds one page of Course records as a BasePageListResponse subtype.
 */
package com.dorvalix.postgraduatestudent.modules

data class CourseList(val records: MutableList<Course>) : BasePageListResponse<Course>()
