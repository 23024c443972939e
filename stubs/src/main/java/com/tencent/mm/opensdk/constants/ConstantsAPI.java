// Stand-in for the WeChat OpenSDK (no machine here has the WeChat app): the command types of requests and responses.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
    int COMMAND_SUBSCRIBE_MESSAGE = 18;
}
