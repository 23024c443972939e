package com.dorvalix.postgraduatestudent.modules

/**
 *   课程讲义实体类
 *
 */


data class Handout(
    val cover: String,
    val name: String,
    val type: String,
    val url: String
)
