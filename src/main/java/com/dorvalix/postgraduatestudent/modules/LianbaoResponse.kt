/*
 * Pairs two nullable lists, Rulepagelist amounts and SubjectType entries; either may be null.
 */
package com.dorvalix.postgraduatestudent.modules

data class LianbaoResponse(val rulepagelist: MutableList<Rulepagelist>?,val subjectcatepagelist: MutableList<SubjectType>?)
