// Stand-in for the Tencent IM SDK (imsdk-plus), which cannot run here: only the members the app calls.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.Message;

public class V2TIMMessage {
    private final String groupID;
    private final Message message;

    V2TIMMessage(String groupID, Message message) {
        this.groupID = groupID;
        this.message = message;
    }

    public String getGroupID() {
        return groupID;
    }

    public Message getMessage() {
        return message;
    }
}
