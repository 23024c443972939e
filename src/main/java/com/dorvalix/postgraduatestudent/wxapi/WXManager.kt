/*
 * Wraps WeChat SDK requests: each public method builds one request and sends it through a fresh
 * IWXAPI from getWxApi. getWxApi reads the app id from resources and registers it before
 * returning. Login and bind differ only in the state string that sendAuth puts on the auth
 * request. Payment copies each Payinfo field into a PayReq, and sharing builds a webpage message
 * for a chat. None of these methods returns a result; the pay reply is read in WXPayEntryActivity.
 */
package com.dorvalix.postgraduatestudent.wxapi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.alert.Payinfo
import com.dorvalix.postgraduatestudent.utils.BitmapUtil
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信登录、绑定、支付、订阅消息与网页分享。登录与绑定的 state 由 WXEntryActivity 区分
 */
object WXManager {

    fun getWxApi(): IWXAPI {
        val appId = YAApplication.context.getString(R.string.wx_app_id)
        return WXAPIFactory.createWXAPI(YAApplication.context, appId, true).also { it.registerApp(appId) }
    }

    fun tryToLogin(context: Context) {
        sendAuth("yanan_wx_login")
    }

    fun tryToBind(context: Context) {
        sendAuth("yanan_wx_bind")
    }

    private fun sendAuth(state: String) {
        val req = SendAuth.Req()
        // The state is sent back with the auth reply, which is how the receiver tells login from
        // bind.
        req.scope = "snsapi_userinfo"
        req.state = state
        getWxApi().sendReq(req)
    }

    fun tryToPay(context: Context, info: Payinfo) {
        val req = PayReq()
        req.appId = info.appid
        req.partnerId = info.partnerid
        req.prepayId = info.prepayid
        req.packageValue = info.packageX
        req.nonceStr = info.noncestr
        req.timeStamp = info.timestamp
        req.sign = info.sign
        getWxApi().sendReq(req)
    }

    fun tryToSubscribeMessage(context: Context) {
        val req = SubscribeMessage.Req()
        req.scene = 100
        req.templateID = context.getString(R.string.wx_subscribe_template_id)
        getWxApi().sendReq(req)
    }

    fun openWX(context: Context) {
        getWxApi().openWXApp()
    }

    fun shareWebpage(context: Context, url: String?, title: String?, description: String?) {
        val msg = WXMediaMessage(WXWebpageObject().apply { webpageUrl = url })
        msg.title = title
        msg.description = description
        // WeChat takes a thumbnail of at most 32 KB.
        BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)?.let {
            val thumb = BitmapUtil.bmpToByteArray(Bitmap.createScaledBitmap(it, 120, 120, true), true)
            if (thumb.size <= 32 * 1024) msg.thumbData = thumb
        }
        val req = SendMessageToWX.Req()
        // Appending the current milliseconds gives each share a different transaction id.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        getWxApi().sendReq(req)
    }
}
