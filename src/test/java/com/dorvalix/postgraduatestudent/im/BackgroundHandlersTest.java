/*
 * Drives background handlers of the app under Robolectric against the BackendRule backend. Each
 * test builds its own screens and listeners. The IM test must run its steps in order: log in
 * through the login screen, register a message callback on IMManager, send a group message through
 * the app's request object, then log out through the settings dialog. The connectivity test
 * registers a NetWorkChangeCallback on NetChangeReceiver and fires a connectivity broadcast with
 * no active network. The push tests open a notification through MobPush and read the payload the
 * application keeps in its mobPushExtra field.
 */
package com.dorvalix.postgraduatestudent.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.YAApplication;
import com.dorvalix.postgraduatestudent.activity.account.LoginActivity;
import com.dorvalix.postgraduatestudent.activity.setting.SettingActivity;
import com.dorvalix.postgraduatestudent.activity.zhibo.BaseMessageEntity;
import com.dorvalix.postgraduatestudent.activity.zhibo.ZhiboStrMsgRequest;
import com.dorvalix.postgraduatestudent.impl.MobPushExtra;
import com.dorvalix.postgraduatestudent.impl.NetWorkChangeCallback;
import com.dorvalix.postgraduatestudent.service.NetChangeReceiver;
import com.dorvalix.postgraduatestudent.view.SinglineClearEditText;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** IM login, logout and group messages; the connectivity receiver; an opened push notification. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundHandlersTest {
    @Rule
    public BackendRule server = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginJoinsImGroupMessagesArriveAndLogoutLeaves() throws Exception {
        // Logging out first means the later getLoginUser check reflects this login only.
        V2TIMManager.getInstance().logout(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((SinglineClearEditText) login.findViewById(R.id.activity_login_account)).getEditText().setText(BackendRule.PHONE);
        ((SinglineClearEditText) login.findViewById(R.id.activity_login_pwd)).getEditText().setText(BackendRule.PASSWORD);
        login.findViewById(R.id.login_login_btn).performClick();
        // The login screen finishing marks the end of login; only then is the IM user checked.
        BackendRule.waitFor(login::isFinishing);
        assertEquals("u1", V2TIMManager.getInstance().getLoginUser());

        // The intent that login started on the application is consumed here and built as
        // MainActivity.
        Robolectric.buildActivity(com.dorvalix.postgraduatestudent.activity.MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        List<BaseMessageEntity> received = new ArrayList<>();
        // A method reference to the list's add serves as the callback, so every message IMManager
        // hands over is collected; it is kept in a variable because the same reference must be
        // passed to the removal below.
        TIMMessageCallback room = received::add;
        IMManager.INSTANCE.addITIMMsgReceivedCallback(room);
        YAApplication.getInstances().getRequest().sendMsg(new ZhiboStrMsgRequest("c901", "老师好", "msg")).execute();
        // The condition matches only a live group message whose data content is the text just sent
        // and which carries a conversation id; any other collected message is ignored.
        BackendRule.waitFor(() -> received.stream().anyMatch(m -> "live".equals(m.getEventtype()) && "groupmsg".equals(m.getOpertype()) && "老师好".equals(m.getData().getAsJsonObject().get("content").getAsString()) && m.getConversationid() != null));
        IMManager.INSTANCE.removeITIMMsgReceivedCallback(room);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.logout_layout).performClick();
        // The logout click shows a confirmation dialog; confirming it in the latest dialog
        // completes the logout, after which no IM user remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertNull(V2TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void connectivityBroadcastReachesTheCallbacks() {
        List<String> seen = new ArrayList<>();
        NetWorkChangeCallback callback = new NetWorkChangeCallback() {
            @Override
            public void onNetWorkAvailableChange(boolean available) {
                seen.add("available " + available);
            }

            @Override
            public void onNetWorkMethodChange(boolean wifi) {
                seen.add("wifi " + wifi);
            }
        };
        // Removing the callback before the assertion keeps this static registration from outliving
        // the test even when the assertion fails.
        NetChangeReceiver.addNetCallback(callback);
        // With no active network the receiver must report both unavailable and not Wi-Fi, in that
        // order, as the expected list spells out.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        BackendRule.idle(100);
        NetChangeReceiver.removeNetCallback(callback);
        assertEquals(List.of("available false", "wifi false"), seen);
    }

    /**
     * Puts the same JSON payload under the given extras key, delivers it as an opened notification
     * and reads back, by reflection, the private mobPushExtra field of the application; the two
     * tests differ only in the key, schemeData or pushData.
     */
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
