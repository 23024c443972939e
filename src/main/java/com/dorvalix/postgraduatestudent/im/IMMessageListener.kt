/*
 * Receives each new IM message and parses every text element into a list of BaseMessageEntity from
 * JSON. Each entity goes in turn to every callback registered in IMManager. Entities not marked as
 * single messages get the group's ID as their conversation id.
 */
package com.dorvalix.postgraduatestudent.im

import com.dorvalix.postgraduatestudent.activity.zhibo.BaseMessageEntity
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.Logger
import com.tencent.imsdk.message.TextElement
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMMessage

/**
 * TIM 新消息监听，解析后分发给已注册的回调
 */
class IMMessageListener : V2TIMAdvancedMsgListener() {
    override fun onRecvNewMessage(msg: V2TIMMessage?) {
        if (null != msg) {
            try {
                val timMsg = msg.message
                val elements = timMsg.messageBaseElements

                if (elements.isNotEmpty()) {
                    for (element in elements) {
                        // Only text elements are parsed. Their text content is read as a JSON array
                        // of BaseMessageEntity.
                        if (element is TextElement) {
                            Logger.i("TIM->" + element.textContent)
                            val imMsgs = GsonUtils.fromJsontoList(element.textContent, Array<BaseMessageEntity>::class.java)
                            if (!imMsgs.isNullOrEmpty()) {
                                for (imMsg in imMsgs) {
                                    // An entity with opertype "singlemsg" keeps its own
                                    // conversationid. Any other type is tagged with the group the
                                    // message came from.
                                    if ("singlemsg" != imMsg.opertype) {
                                        imMsg.conversationid = msg.groupID
                                    }
                                    // Callbacks run synchronously inside this listener call, one
                                    // after another.
                                    for (callback in IMManager.mITIMMsgReceivedCallbacks) {
                                        callback.onIMmesage(imMsg)
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any parse or callback exception ends processing of this message, so later
                // elements and entities are skipped. The exception is only logged.
                Logger.i("TIM->数据解析错误" + e.message + " " + e.cause)
            }
        }
    }

}
