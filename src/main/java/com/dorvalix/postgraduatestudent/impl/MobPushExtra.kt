package com.dorvalix.postgraduatestudent.impl

/**
 * 消息详情字段
 */
data class MobPushExtra(
    val coursereltype: String? = "",
    /** 课程ID  */
    val detailid: String,
    val detailname: String,
    val detailtype: String,
    /** 消息详情ID  */
    val id: String,
    val targetall: String? = "",
    val type: String,
)
