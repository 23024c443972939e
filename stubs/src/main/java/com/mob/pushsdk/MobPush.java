// Stand-in for the MobPush SDK, which cannot be had here: keeps the receivers, and
// deliverNotifyMessageOpened hands them an opened notification as the push service would.
package com.mob.pushsdk;

import android.content.Context;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobPush {
    private static final List<MobPushReceiver> receivers = new CopyOnWriteArrayList<>();

    public static void addPushReceiver(MobPushReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) receivers.add(receiver);
    }

    public static void removePushReceiver(MobPushReceiver receiver) {
        receivers.remove(receiver);
    }

    public static void deliverNotifyMessageOpened(Context context, MobPushNotifyMessage message) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (MobPushReceiver r : receivers) r.onNotifyMessageOpenedReceive(app, message);
    }
}
