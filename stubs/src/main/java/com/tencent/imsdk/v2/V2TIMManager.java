// Stand-in for the Tencent IM SDK (imsdk-plus), which cannot run here: only the members the app calls,
// plus deliverGroupMessage, through which the backend stand-in (same JVM) pushes group messages.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.imsdk.message.Message;
import com.tencent.imsdk.message.TextElement;

import java.util.Collections;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private volatile String loginUser;

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public void login(final String userID, String userSig, final V2TIMCallback callback) {
        final boolean ok = !TextUtils.isEmpty(userID) && !TextUtils.isEmpty(userSig);
        if (ok) loginUser = userID;
        main(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (ok) callback.onSuccess();
                else callback.onError(6017, "invalid userID or userSig");
            }
        });
    }

    public void logout(final V2TIMCallback callback) {
        loginUser = null;
        main(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess();
            }
        });
    }

    public String getLoginUser() {
        return loginUser;
    }

    /** Hands a group text message to every advanced message listener on the main looper; false when no user is logged in. */
    public boolean deliverGroupMessage(String groupId, String text) {
        if (loginUser == null) return false;
        final V2TIMMessage msg = new V2TIMMessage(groupId,
                new Message(Collections.singletonList(new TextElement(text))));
        main(new Runnable() {
            @Override
            public void run() {
                for (V2TIMAdvancedMsgListener l : MESSAGE_MANAGER.listeners) l.onRecvNewMessage(msg);
            }
        });
        return true;
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
