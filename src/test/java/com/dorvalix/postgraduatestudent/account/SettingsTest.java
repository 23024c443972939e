/*
 * Drives the Settings screen under Robolectric against the test backend. Each test logs in the
 * seeded user, opens SettingActivity, clicks its rows and confirms or cancels the dialogs they
 * open. Binding WeChat goes through WXEntryActivity and is checked by the WeChat row's text and
 * the bound-account line. Unbinding, clearing downloads and both logout rows are each confirmed in
 * a dialog. logoutBy holds the checks shared by the two logout rows, so 退出 and 注销 must leave the
 * same cleared state.
 */
package com.dorvalix.postgraduatestudent.account;

import static com.dorvalix.postgraduatestudent.BackendRule.waitFor;
import static com.dorvalix.postgraduatestudent.account.Screens.click;
import static com.dorvalix.postgraduatestudent.account.Screens.dialog;
import static com.dorvalix.postgraduatestudent.account.Screens.isNext;
import static com.dorvalix.postgraduatestudent.account.Screens.started;
import static com.dorvalix.postgraduatestudent.account.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.MainActivity;
import com.dorvalix.postgraduatestudent.activity.SplanshActivity;
import com.dorvalix.postgraduatestudent.activity.account.WXLoginActivity;
import com.dorvalix.postgraduatestudent.activity.setting.SettingActivity;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.wxapi.WXEntryActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.mmkv.MMKV;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings: WeChat bind and unbind, clearing downloads, logout and 注销. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public BackendRule server = new BackendRule();
    @Rule public Screens screens = new Screens();

    /**
     * Puts the seeded user into UserManager and requires the IM SDK to report a logged-in user
     * before the screen opens, so the logout checks later start from a live session.
     */
    private SettingActivity loggedInSettings() throws Exception {
        UserManager.INSTANCE.updateUserInfo(BackendRule.loginSeededUser());
        assertNotNull(V2TIMManager.getInstance().getLoginUser());
        return screens.launch(SettingActivity.class);
    }

    /**
     * Text of the WeChat row: 未绑定 while no WeChat is bound and 解绑 once one is, as the bind test
     * waits for each in turn.
     */
    private static String wxRow(SettingActivity s) {
        return ((TextView) s.findViewById(R.id.unbound)).getText().toString();
    }

    /**
     * Clicks the given logout row and confirms it. The user, token, user stored in MMKV, login
     * flag and IM login must all be cleared, Settings must be finishing and the WeChat landing
     * must have been started.
     */
    private void logoutBy(SettingActivity settings, int row) {
        click(settings, row);
        dialog().findViewById(R.id.btnConfirm).performClick();
        assertNull(UserManager.INSTANCE.getUser());
        assertNull(UserManager.INSTANCE.getToken());
        assertNull(MMKV.defaultMMKV().decodeString(UserManager.MMKV_USER, null));
        assertFalse(UserManager.INSTANCE.isLogin());
        assertNull(V2TIMManager.getInstance().getLoginUser());
        assertTrue(settings.isFinishing());
        started(WXLoginActivity.class);
    }

    /** WeChat bound and unbound, downloads cleared, then logout through 退出. */
    @Test
    public void bindUnbindWeChatThenLogOut() throws Exception {
        SettingActivity settings = loggedInSettings();
        assertEquals("未绑定", wxRow(settings));

        click(settings, R.id.wx_binding_layout);
        screens.follow(WXEntryActivity.class);
        // The bind completes asynchronously after the WeChat callback screen, so the row is polled
        // rather than read at once.
        waitFor(() -> "解绑".equals(wxRow(settings)));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.wx_layout).getVisibility());
        assertTrue(((TextView) settings.findViewById(R.id.binding_wx)).getText().toString().startsWith("微信用户"));

        click(settings, R.id.wx_binding_layout);
        // Unbinding asks for confirmation first, like the clear row and both logout rows.
        dialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> "未绑定".equals(wxRow(settings)));
        assertEquals("解绑成功", toast());
        assertEquals(View.GONE, settings.findViewById(R.id.wx_layout).getVisibility());

        click(settings, R.id.clear_layout);
        dialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals("清除成功", toast());

        logoutBy(settings, R.id.logout_layout);
    }

    /** 注销 logs out as 退出 does; the next start is a returning user without a token, who goes straight to Main. */
    @Test
    public void deleteAccountRowLogsOutAndNextStartHasNoToken() throws Exception {
        // Marked as a returning user before logout, so the splash launched afterwards takes the
        // returning-user path while holding no token.
        UserManager.INSTANCE.setOldUser();
        logoutBy(loggedInSettings(), R.id.zhuxiao_layout);

        SplanshActivity splash = screens.launch(SplanshActivity.class);
        assertTrue(isNext(MainActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cancelKeepsTheSession() throws Exception {
        SettingActivity settings = loggedInSettings();
        click(settings, R.id.logout_layout);
        // Cancel in the logout dialog must leave both the session and the screen as they were.
        dialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(UserManager.INSTANCE.isLogin());
        assertFalse(settings.isFinishing());
    }
}
