/*
 * IM message envelope filled when a message is parsed. Only conversationid is var, so code can set
 * it after parsing while the other fields keep the values that were read.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel
import com.google.gson.JsonElement

/**
 * IM 消息信封，键与 ImModel 相同，data 留作 JSON 由各事件再解析
 */
class BaseMessageEntity {
    val eventtype: String? = null
    val opertype: String? = null
    val user: ImModel.ImUser? = null
    val data: JsonElement? = null
    var conversationid: String? = null
}
