package com.dorvalix.postgraduatestudent.modules

/**
 * The rating arrives as a String; parse it before any arithmetic.
 */
data class CommentBean(
    val commentusername: String, //姓名
    val content: String, //评论内容
    val createdatetime: Long, //创建时间
    val degree: String, //评分
    val userid: String, //评论人id
    val userimg: String //评论人头像
)
