/*
 * Receives results from the WeChat OpenSDK. onCreate and onNewIntent pass the incoming intent to
 * the shared API from WXManager, which calls back into onResp. A successful subscribe-message
 * response with a confirm action notifies the server and posts an event. A successful auth
 * response uses its state string to choose login or account binding, and each of these sends the
 * auth code to the backend. Failed auth responses with a known state only show a toast. The
 * activity finishes after every response, and the outcomes of the network calls are reported later
 * through toasts, UserManager updates and EventBus events.
 */
package com.dorvalix.postgraduatestudent.wxapi

import android.content.Intent
import android.os.Bundle
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseActivity
import com.dorvalix.postgraduatestudent.activity.account.CompletedInformationActivity
import com.dorvalix.postgraduatestudent.modules.Thirdlist
import com.dorvalix.postgraduatestudent.modules.User
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.EventUtil
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.Logger
import com.dorvalix.postgraduatestudent.utils.SecurityUtil
import com.dorvalix.postgraduatestudent.utils.StringUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * 此类用于接收微信发送的请求
 */
class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent reads the SDK payload from the intent and calls onReq or onResp on this
        // handler.
        WXManager.getWxApi().handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the newest intent when this activity
        // instance is reused.
        setIntent(intent)
        WXManager.getWxApi().handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {

    }

    /**
     * 接收微信请求返回的结果
     * @param baseResp
     */
    override fun onResp(baseResp: BaseResp?) {

        Logger.i(
            "WXEntryActivity, " + baseResp?.errCode + "  " + baseResp?.type + "  " + baseResp?.errStr + "  " + baseResp?.transaction
        )
        // An error code of 0 is the SDK's success value; every other code takes the failure
        // branch.
        if (baseResp?.errCode == 0) {
            if (baseResp is SubscribeMessage.Resp) {
                val action = baseResp.action
                // Only a confirm action triggers the server call and the event; other actions just
                // finish the activity.
                if ("confirm" == action) {
                    val openId = baseResp.openId
                    sendsubscribemsg(openId)
                    EventBus.getDefault().post(Events(EventUtil.EVETN_WX_SERVICE_NOTIFICATION))
                }
            } else {
                // A safe cast is used, so a successful response of any other type gives null and
                // is only logged.
                val resp = baseResp as? SendAuth.Resp
                if (resp != null) {
                    // The state echoes the value set on the auth request, which tells whether
                    // login or binding started the flow; unknown states are ignored.
                    when (resp.state) {
                        "yanan_wx_login" -> {
                            requestLogin(resp.code)
                        }
                        "yanan_wx_bind" -> {
                            requestBind(resp.code)
                        }
                        else -> {

                        }
                    }
                }
                // The auth code is masked in the log, and only its presence is recorded.
                Logger.i(
                    "WXEntryActivity",
                    "resp.code:${if (resp?.code != null) "***" else null}, resp.state:${resp?.state}, resp.url:${resp?.url}"
                )
            }
        } else {
            // A failure toasts only for auth responses with a known state; all other failures
            // close silently.
            when ((baseResp as? SendAuth.Resp)?.state) {
                "yanan_wx_login" -> wxToast("微信登录失败")
                "yanan_wx_bind" -> wxToast("微信绑定失败")
                else -> {

                }
            }
        }
        // finish is called for every response, while any request already enqueued keeps running
        // and calls back later.
        finish()
    }

    private fun wxToast(msg: String) {
        // runOnUiThread makes sure the toast is shown on the main thread, whatever thread the SDK
        // callback runs on.
        runOnUiThread { toast(msg) }
    }

    /**
     * 微信登录请求接口
     */
    private fun requestLogin(wxCode: String) {

        // The nonce and timestamp created here are used for the signature and sent with the login
        // request. They are also passed on if the account still needs information completed.
        val timestamp: Long = System.currentTimeMillis()
        val nonce: String = StringUtils.alphabetTo10Random()
        val param: MutableMap<String, String> = HashMap()
        param["nonce"] = nonce
        param["timestamp"] = timestamp.toString()
        // This entry joins the nonce, the timestamp and a fixed salt, so nonce "x7" with timestamp
        // 42 begins "x742". The whole map then goes to SecurityUtil.checkSignature, whose result
        // is the signature that is sent.
        param["signature"] =
            nonce + timestamp.toString() + "YOUR_SIGNATURE_SALT"

        val signature: String = SecurityUtil.checkSignature(param)
        YAApplication.instances.request.wxlogin(
            wxCode,
            nonce,
            timestamp.toString(),
            signature,
            "mobile"
        ).enqueue(object : CustomCallback("wxlogin") {

            override fun onResponseSucceed(data: Any) {
                // The response data is converted to a User and stored through UserManager before
                // the login-success event is posted.
                UserManager.updateUserInfo(GsonUtils.fromAny(data, User::class.java))
                toast("微信登录成功")
                EventBus.getDefault().post(Events(EventUtil.EVETN_WX_LOGIN_SUCCESS))
            }

            override fun onErrorMsg(msg: String, code: Int) {
                // Code 1020 opens CompletedInformationActivity with the same nonce, timestamp,
                // signature and server message; other error codes are not handled here.
                if (code == 1020) {
                    CompletedInformationActivity.startyActivity(
                        this@WXEntryActivity,
                        nonce,
                        timestamp.toString(),
                        signature,
                        msg
                    )
                }
            }
        })
    }

    /**
     * 发送订阅消息
     */
    private fun sendsubscribemsg(openId: String) {
        // The response body is ignored, and the request is only fired.
        YAApplication.instances.request.sendsubscribemsg(openId)
            .enqueue(object : CustomCallback("sendsubscribemsg") {
                override fun onResponseSucceed(data: Any) {
                }
            })
    }

    /**
     * 微信绑定请求接口
     */
    private fun requestBind(wxCode: String) {
        Logger.i("code=${if (wxCode != null) "***" else null}")
        YAApplication.instances.request.bindWx(wxCode)
            .enqueue(object : CustomCallback("bindWx") {

                override fun onResponseSucceed(data: Any) {
                    toast("微信绑定成功")
                    // The newly bound account is placed at the front of the cached user's
                    // thirdlist; nothing is added if the user or the list is null.
                    UserManager.user?.thirdlist?.add(
                        0, GsonUtils.fromAny(
                            data,
                            Thirdlist::class.java
                        )
                    )
                    EventBus.getDefault().post(Events(EventUtil.EVETN_WX_BIND_SUCCESS))
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    // A bind failure shows the server's message as is.
                    toast(msg)
                }
            })
    }

}
