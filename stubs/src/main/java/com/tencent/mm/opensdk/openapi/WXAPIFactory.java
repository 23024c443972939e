// Stand-in for the WeChat OpenSDK (no machine here has the WeChat app): the API plays the WeChat app. A
// sign-in or subscribe request is answered (errCode 0, a fresh code of the one WeChat user / action "confirm") by starting the app's
// .wxapi.WXEntryActivity with the response in its extras, which handleIntent turns back into onResp. A
// payment is answered unpaid (errCode -2) to .wxapi.WXPayEntryActivity if the app has one. Shares succeed.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new WXApi(app, appId);
    }

    private static final class WXApi implements IWXAPI {
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (handler == null || extras == null || !extras.containsKey("_wxapi_command_type")) return false;
            BaseResp resp;
            switch (extras.getInt("_wxapi_command_type")) {
                case ConstantsAPI.COMMAND_SENDAUTH: resp = new SendAuth.Resp(); break;
                case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE: resp = new SubscribeMessage.Resp(); break;
                case ConstantsAPI.COMMAND_PAY_BY_WX: resp = new PayResp(); break;
                default: return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean openWXApp() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.code = wxUser() + "." + UUID.randomUUID().toString().replace("-", "");
                resp.state = ((SendAuth.Req) req).state;
                return deliver(req, resp, ".wxapi.WXEntryActivity");
            }
            if (req instanceof SubscribeMessage.Req) {
                SubscribeMessage.Req r = (SubscribeMessage.Req) req;
                SubscribeMessage.Resp resp = new SubscribeMessage.Resp();
                resp.action = "confirm";
                resp.scene = r.scene;
                resp.templateID = r.templateID;
                resp.reserved = r.reserved;
                resp.openId = "o" + wxUser().substring(0, 27);
                return deliver(req, resp, ".wxapi.WXEntryActivity");
            }
            if (req instanceof PayReq) {
                PayResp resp = new PayResp();
                resp.errCode = -2;
                resp.prepayId = ((PayReq) req).prepayId;
                resp.extData = ((PayReq) req).extData;
                deliver(req, resp, ".wxapi.WXPayEntryActivity");
                return true;
            }
            return req instanceof SendMessageToWX.Req;
        }

        /** The one WeChat user signed in on this phone; a sign-in code starts with it, so the backend stand-in finds the same openid each time. */
        private String wxUser() {
            return UUID.nameUUIDFromBytes((context.getPackageName() + ":" + appId).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        }

        private boolean deliver(BaseReq req, BaseResp resp, String activity) {
            resp.transaction = req.transaction;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + activity)
                    .putExtras(extras)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (context.getPackageManager().resolveActivity(intent, 0) == null) return false;
            context.startActivity(intent);
            return true;
        }
    }
}
