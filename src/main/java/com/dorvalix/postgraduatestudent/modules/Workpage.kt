/*
 * Value record for one page's content, ids, user details and media lists.
 */
package com.dorvalix.postgraduatestudent.modules

/**
 * Both media lists are MutableList, so their contents can change after construction, altering
 * equals and hashCode.
 */
data class Workpage(
        val content: String,
        val id: String,
        val subjectcourserelid: String,
        val userheadimgurl: String,
        val userid: String,
        val username: String,
        val userworkgallerypagelist: MutableList<MediaBean>,
        val userworkreplygallerypagelist: MutableList<MediaBean>
)
