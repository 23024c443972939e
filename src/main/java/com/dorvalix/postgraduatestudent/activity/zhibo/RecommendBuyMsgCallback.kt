/*
 * Network callback for a request named at construction; it ignores both error messages and
 * successful responses.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

import com.dorvalix.postgraduatestudent.network.CustomCallback

class RecommendBuyMsgCallback(requestName: String) : CustomCallback(requestName) {

    override fun onErrorMsg(msg: String, code: Int) {

    }

    override fun onResponseSucceed(data: Any) {

    }

}
