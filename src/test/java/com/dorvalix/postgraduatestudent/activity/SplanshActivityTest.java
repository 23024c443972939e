/*
 * Starts SplanshActivity with Robolectric and follows where it leads. A new user sees a privacy
 * dialog only after the main looper is advanced two seconds, and its policy link, confirm and
 * cancel buttons are each tested. A returning user marked by setOldUser goes on to MainActivity,
 * after the user is fetched when a token is held. The last test checks that start fetches the
 * platform config from which the document viewer's base address is built.
 */
package com.dorvalix.postgraduatestudent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.common.WebViewActivity;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.utils.YAConfigManager;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The launch screen, its privacy dialog for a new user and the way on for a returning one; the platform config. */
@RunWith(RobolectricTestRunner.class)
public class SplanshActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Asserts that nothing is shown at launch, then advances the main looper two seconds so the
     * delayed dialog appears, and returns it while it is showing.
     */
    private Dialog privacyDialogOf(SplanshActivity activity) {
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void newUserConfirmsPrivacyAndReachesMain() {
        SplanshActivity activity = Robolectric.buildActivity(SplanshActivity.class).setup().get();
        Dialog dialog = privacyDialogOf(activity);

        dialog.findViewById(R.id.tv_policy).performClick();
        // The policy link opens WebViewActivity; confirming afterwards still starts Main and
        // finishes the splash.
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());

        dialog.findViewById(R.id.btn_confirm).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Leaving before the dialog's delay shows no dialog on the gone screen; cancelling it closes the app. */
    @Test
    public void newUserCancelClosesTheApp() {
        // Destroyed before the two seconds pass; the delay then elapses with no dialog shown for
        // the gone screen.
        Robolectric.buildActivity(SplanshActivity.class).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());
        SplanshActivity activity = Robolectric.buildActivity(SplanshActivity.class).setup().get();
        privacyDialogOf(activity).findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Cancel finishes the splash without starting any screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void returningUserWithoutTokenGoesStraightToMain() {
        UserManager.INSTANCE.setToken("");
        UserManager.INSTANCE.setOldUser();
        SplanshActivity activity = Robolectric.buildActivity(SplanshActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningUserWithTokenIsFetchedThenReachesMain() throws Exception {
        UserManager.INSTANCE.setOldUser();
        BackendRule.loginSeededUser();
        // Logged out of the IM SDK first, so finding u1 logged in afterwards proves the splash
        // start logged it in.
        V2TIMManager.getInstance().logout(null);
        SplanshActivity activity = Robolectric.buildActivity(SplanshActivity.class).setup().get();
        // The user fetch is asynchronous, so the test waits for the splash to finish before
        // reading the started screen.
        BackendRule.waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("考研小明", UserManager.INSTANCE.getUser().getUsername());
        assertTrue(UserManager.INSTANCE.isLogin());
        assertEquals("u1", V2TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void startFetchesTheDocumentViewerBase() {
        // Cleared first, so a non-null config proves the start fetched it.
        YAConfigManager.INSTANCE.setConfig(null);
        Robolectric.buildActivity(SplanshActivity.class).setup();
        BackendRule.waitFor(() -> YAConfigManager.INSTANCE.getConfig() != null);
        // The expected base is built from the test backend's local port, so it follows whichever
        // port the backend took.
        assertEquals("http://127.0.0.1:" + server.backend.port() + "/dcs/view?url=", YAConfigManager.INSTANCE.getOpenfileBaseUrl());
    }
}
