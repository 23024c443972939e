/*
 * A Robolectric test that stores a returning, logged-in user with a token the backend does not
 * know and starts the splash screen. It checks that the app's answer to code 1000 logs the user
 * out and sends them to the WeChat landing screen. A second launch then shows that the splash
 * leads to the main screen.
 */
package com.dorvalix.postgraduatestudent.account;

import static com.dorvalix.postgraduatestudent.account.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.activity.MainActivity;
import com.dorvalix.postgraduatestudent.activity.SplanshActivity;
import com.dorvalix.postgraduatestudent.activity.account.WXLoginActivity;
import com.dorvalix.postgraduatestudent.modules.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An answer with code 1000 shows "请先登录" and logs out. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredSessionTest {
    @Rule public BackendRule server = new BackendRule();
    @Rule public Screens screens = new Screens();

    /** A returning user whose token the server no longer knows is logged out at start. */
    @Test
    public void expiredTokenAtStartLogsOut() throws Exception {
        // Marks the user as returning, so the splash checks the stored session instead of taking
        // the first-run path.
        UserManager.INSTANCE.setOldUser();
        UserManager.INSTANCE.updateUserInfo(BackendRule.loginSeededUser());
        // The user is stored first and then given a token the backend does not know, so the first
        // request answers with code 1000.
        UserManager.INSTANCE.setToken("a-token-from-an-earlier-session");

        SplanshActivity splash = screens.launch(SplanshActivity.class);
        // The redirect follows a network answer, so await pumps answers until the landing screen
        // is asked for.
        screens.await(WXLoginActivity.class);
        assertEquals("请先登录", toast());
        // Both the user and the token are cleared, not just the screen changed.
        assertNull(UserManager.INSTANCE.getUser());
        assertNull(UserManager.INSTANCE.getToken());
        assertTrue(splash.isFinishing());

        // After the logout, a fresh splash launch queues the main screen.
        screens.launch(SplanshActivity.class);
        assertTrue(Screens.isNext(MainActivity.class));
    }
}
