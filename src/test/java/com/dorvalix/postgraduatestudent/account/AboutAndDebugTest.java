/*
 * Drives the About, Settings, Developer and Login screens against the backend that BackendRule
 * starts for each test, using Screens to launch and follow activities. touch builds multi-finger
 * events, and threeFingers replays a three-finger press on a view while idling the main looper.
 * The tests check the debug-mode preference, the toast text, which ServiceRequest the app holds
 * and which activity starts next.
 */
package com.dorvalix.postgraduatestudent.account;

import static com.dorvalix.postgraduatestudent.BackendRule.waitFor;
import static com.dorvalix.postgraduatestudent.account.Screens.click;
import static com.dorvalix.postgraduatestudent.account.Screens.dialog;
import static com.dorvalix.postgraduatestudent.account.Screens.started;
import static com.dorvalix.postgraduatestudent.account.Screens.toast;
import static com.dorvalix.postgraduatestudent.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.YAApplication;
import com.dorvalix.postgraduatestudent.activity.account.AboutActivity;
import com.dorvalix.postgraduatestudent.activity.account.DebugActivity;
import com.dorvalix.postgraduatestudent.activity.account.LoginActivity;
import com.dorvalix.postgraduatestudent.activity.account.WXLoginActivity;
import com.dorvalix.postgraduatestudent.activity.setting.SettingActivity;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.network.ServiceRequest;
import com.dorvalix.postgraduatestudent.utils.PreferencesStorageUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About with its hidden debug gesture, and the developer screen and its ways in. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndDebugTest {
    @Rule public BackendRule server = new BackendRule();
    @Rule public Screens screens = new Screens();

    private SettingActivity loggedInSettings() throws Exception {
        // Logs the seeded user in with the real request, then hands the result to UserManager so
        // Settings opens logged in.
        UserManager.INSTANCE.updateUserInfo(BackendRule.loginSeededUser());
        return screens.launch(SettingActivity.class);
    }

    private static MotionEvent touch(int action, int fingers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit 60 px apart on one line, at x 40, 100 and 160 with y 50.
            coords[i].x = 40 + 60 * i;
            coords[i].y = 50;
        }
        long t = SystemClock.uptimeMillis();
        // Each finger gets one pointer, with an id matching its index. The trailing zeros leave
        // meta state, buttons, device, edge flags, source and flags empty, and both precisions are
        // 1.
        return MotionEvent.obtain(t, t, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Puts down one, two, then three fingers on the view; with lift, the third finger is lifted after the given time. */
    private static void threeFingers(View row, long holdMillis, boolean liftEarly) {
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
        // The pointer index sits in the action's high bits, so shifting 1 there marks pointer 1 as
        // the one going down.
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3));
        if (liftEarly) {
            BackendRule.idle(1000);
            // Lifts pointer 2 after 1000 ms of looper time while the other two fingers stay down.
            row.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3));
        }
        // No ACTION_UP is sent, so the remaining fingers stay pressed while the clock runs.
        BackendRule.idle(holdMillis);
    }

    /** About from Settings shows the version and its text; three fingers held on the version row turn debug mode on. */
    @Test
    public void aboutShowsVersionAndTextAndThreeFingersTurnDebugOn() throws Exception {
        SettingActivity settings = loggedInSettings();
        // The debug row starts hidden, and the end of the test checks it against this state.
        assertEquals(View.GONE, settings.findViewById(R.id.debug_layout).getVisibility());
        click(settings, R.id.aboutus_layout);
        AboutActivity about = screens.follow(AboutActivity.class);
        assertEquals("版本号 V" + YAApplication.sVersion, ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        // The About text is filled in later, so the test waits until it is not empty before
        // touching the screen.
        waitFor(() -> ((TextView) about.findViewById(R.id.about_content)).getText().length() > 0);

        // The fingers are held for 5000 ms with none lifted. The next test also spends 5000 ms in
        // total but lifts a finger at 1000 ms, so only the lift differs.
        threeFingers(about.findViewById(R.id.rlVersion), 5000, false);
        assertEquals("调试模式已打开", toast());
        assertTrue(PreferencesStorageUtil.INSTANCE.getDebugMode());

        click(about, R.id.ivBack);
        screens.returnTo(settings);
        // The debug row is visible after returning, so Settings reads the mode again when it comes
        // back into view.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.debug_layout).getVisibility());
    }

    @Test
    public void liftingAFingerEarlyLeavesDebugOff() {
        AboutActivity about = screens.launch(AboutActivity.class);
        threeFingers(about.findViewById(R.id.rlVersion), 4000, true);
        assertEquals("请重试~", toast());
        assertFalse(PreferencesStorageUtil.INSTANCE.getDebugMode());
    }

    /** The developer screen from Settings: the HTTPS switch renews the requests, and switching the server logs out. */
    @Test
    public void developerScreenSwitchesServerAndLogsOut() throws Exception {
        // Debug mode is set first so that Settings shows the row leading to the developer screen.
        PreferencesStorageUtil.INSTANCE.setDebugMode(true);
        SettingActivity settings = loggedInSettings();
        click(settings, R.id.debug_layout);
        DebugActivity debug = screens.follow(DebugActivity.class);
        assertTrue(PreferencesStorageUtil.INSTANCE.isHttps());

        ServiceRequest before = YAApplication.getInstances().getRequest();
        ((CompoundButton) debug.findViewById(R.id.open_https)).performClick();
        assertFalse(PreferencesStorageUtil.INSTANCE.isHttps());
        // Flipping the HTTPS switch must make the app build a new ServiceRequest rather than keep
        // the old one.
        assertNotSame(before, YAApplication.getInstances().getRequest());

        ServiceRequest https = YAApplication.getInstances().getRequest();
        click(debug, R.id.server_test);
        // The server switch takes effect only after the dialog's confirm button is pressed.
        dialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(PreferencesStorageUtil.ServerMode.TEST, PreferencesStorageUtil.INSTANCE.getServerMode());
        assertNotSame(https, YAApplication.getInstances().getRequest());
        // A server switch clears the user, closes the developer screen and opens WXLoginActivity.
        assertNull(UserManager.INSTANCE.getUser());
        assertTrue(debug.isFinishing());
        started(WXLoginActivity.class);
    }

    /** The login backdoor 111111/111111 opens the developer screen only off the official server. */
    @Test
    public void loginBackdoorOnlyOffTheOfficialServer() {
        LoginActivity login = screens.launch(LoginActivity.class);
        type(login, R.id.activity_login_account, "111111");
        type(login, R.id.activity_login_pwd, "111111");
        click(login, R.id.login_login_btn);
        // On the default server the pair is treated as a normal login and answered with the
        // wrong-credentials toast.
        waitFor(() -> "手机号或密码错误".equals(toast()));
        assertFalse(Screens.isNext(DebugActivity.class));

        PreferencesStorageUtil.INSTANCE.setServerMode(PreferencesStorageUtil.ServerMode.TEST);
        // The typed fields are kept, so switching the server mode and clicking again is enough.
        click(login, R.id.login_login_btn);
        started(DebugActivity.class);
    }
}
