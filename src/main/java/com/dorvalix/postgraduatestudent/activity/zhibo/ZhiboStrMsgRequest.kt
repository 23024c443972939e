package com.dorvalix.postgraduatestudent.activity.zhibo

/**
 * 直播间文本消息：id 为课程关联 id，type 为 "msg"（讨论）或 "ques"（提问）
 */
data class ZhiboStrMsgRequest(val id: String, val content: String, val type: String)
