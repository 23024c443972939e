package com.dorvalix.postgraduatestudent.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.impl.MobPushExtra;
import com.dorvalix.postgraduatestudent.impl.NetWorkChangeCallback;
import com.dorvalix.postgraduatestudent.service.NetChangeReceiver;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushNotifyMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** B2: the connectivity receiver; B3: an opened push notification. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundHandlersTest {
    @Rule
    public BackendRule server = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void connectivityBroadcastReachesTheCallbacks() {
        List<String> seen = new ArrayList<>();
        NetWorkChangeCallback room = new NetWorkChangeCallback() {
            @Override
            public void onNetWorkAvailableChange(boolean available) {
                seen.add("available " + available);
            }

            @Override
            public void onNetWorkMethodChange(boolean wifi) {
                seen.add("wifi " + wifi);
            }
        };
        NetChangeReceiver.addNetCallback(room);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        BackendRule.idle(100);
        NetChangeReceiver.removeNetCallback(room);
        assertEquals(List.of("available false", "wifi false"), seen);
    }

    private MobPushExtra openedNotification(String key) {
        MobPushNotifyMessage message = new MobPushNotifyMessage();
        message.getExtrasMap().put(key, "{\"detailid\":\"s1\",\"detailname\":\"2025考研数学全程班\",\"detailtype\":\"subject\",\"id\":\"m1\",\"type\":\"1\"}");
        MobPush.deliverNotifyMessageOpened(app, message);
        return ReflectionHelpers.getField(app, "mobPushExtra");
    }

    @Test
    public void openedNotificationPayloadIsStored() {
        assertEquals("s1", openedNotification("schemeData").getDetailid());
    }

    @Test
    public void pushDataIsReadWithoutSchemeData() {
        assertEquals("m1", openedNotification("pushData").getId());
    }
}
