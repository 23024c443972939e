/*
 * Receives the pay result: onCreate hands the launching intent to the SDK, which calls back
 * onResp. Only errCode 0 counts as paid and posts Events(1027). A null response also falls through
 * to the failure toast, and the activity finishes either way.
 */
package com.dorvalix.postgraduatestudent.wxapi

import android.os.Bundle
import com.dorvalix.postgraduatestudent.activity.BaseActivity
import com.dorvalix.postgraduatestudent.utils.Events
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * 此类用于接收微信支付的结果，与 AliPayActivity 一样：成功发出 1027，失败提示
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXManager.getWxApi().handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {

    }

    override fun onResp(baseResp: BaseResp?) {
        if (baseResp?.errCode == 0) {
            toast("支付成功")
            EventBus.getDefault().post(Events(1027))
        } else {
            toast("支付失败")
        }
        finish()
    }
}
