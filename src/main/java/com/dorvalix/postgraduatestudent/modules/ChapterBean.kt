/*
 * Chapter record whose course list and open flag stay mutable after creation.
 */
package com.dorvalix.postgraduatestudent.modules

data class ChapterBean(

    var courseList:List<Course>,
    val display: Int,
    val id: String,
    val name: String,
    val auditionstatus: String,
    var isOpenUp:Boolean //判断展开折叠
)
