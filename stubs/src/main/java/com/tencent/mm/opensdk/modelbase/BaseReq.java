// Stand-in for the WeChat OpenSDK (no machine here has the WeChat app): the base of every request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
