// Stand-in for the Tencent IM SDK (imsdk-plus), which cannot run here: only the members the app overrides.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
