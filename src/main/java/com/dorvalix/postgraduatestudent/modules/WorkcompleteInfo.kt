/*
 * Holds three integer counts; equality and hashing compare all three.
 */
package com.dorvalix.postgraduatestudent.modules

data class WorkcompleteInfo(
        val subjectcount: Int,
        val unlocksubjectcourserelcount: Int,
        val workcompletecount: Int
)
