/*
 * One day's entry from the date list; its status picks the calendar mark.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

data class DayStatus(
    val datestr: String,
    val isexist: Boolean,
    val readstatus: Int,
    val status: String,
    val totalcount: Any
)
