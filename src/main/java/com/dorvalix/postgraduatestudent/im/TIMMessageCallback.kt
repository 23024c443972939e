/*
 * Receiver for each message entity that IMMessageListener parses and dispatches.
 */
package com.dorvalix.postgraduatestudent.im

import com.dorvalix.postgraduatestudent.activity.zhibo.BaseMessageEntity

/**
 * TIM消息接收回调接口
 */
interface TIMMessageCallback {
    fun onIMmesage(imMsg: BaseMessageEntity)
}
