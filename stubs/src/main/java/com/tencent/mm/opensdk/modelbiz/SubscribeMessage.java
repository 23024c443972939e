// Stand-in for the WeChat OpenSDK (no machine here has the WeChat app): the one-time subscribe-message request and its answer.
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * The request has no toBundle or checkArgs here, unlike the OpenSDK, which writes requests into a
 * Bundle and checks their fields before sending.
 */
public class SubscribeMessage {
    public static class Req extends BaseReq {
        public int scene;
        public String templateID;
        public String reserved;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE;
        }
    }

    public static class Resp extends BaseResp {
        public String templateID;
        public int scene;
        public String action;
        public String reserved;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_subscribemessage_resp_templateid", templateID);
            bundle.putInt("_wxapi_subscribemessage_resp_scene", scene);
            bundle.putString("_wxapi_subscribemessage_resp_action", action);
            bundle.putString("_wxapi_subscribemessage_resp_reserved", reserved);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            templateID = bundle.getString("_wxapi_subscribemessage_resp_templateid");
            scene = bundle.getInt("_wxapi_subscribemessage_resp_scene");
            action = bundle.getString("_wxapi_subscribemessage_resp_action");
            reserved = bundle.getString("_wxapi_subscribemessage_resp_reserved");
        }
    }
}
