/*
 * Pairs two mutable SubjectBean lists, subjectlist and systemlist, in one value.
 */
package com.dorvalix.postgraduatestudent.modules

data class HomeSubjectBean(val subjectlist: MutableList<SubjectBean>, val systemlist: MutableList<SubjectBean>)
