/*
 * Pairs a page of comments with the rating count and score, both held as strings.
 */
package com.dorvalix.postgraduatestudent.modules

data class CommentResponse(
    val commentlist: CommentList,
    val commenttimes: String, //评分次数
    val subjectdegree: String //评分
)
