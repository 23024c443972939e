package com.dorvalix.postgraduatestudent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.common.WebViewActivity;
import com.dorvalix.postgraduatestudent.modules.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** S1: the launch screen, its privacy dialog for a new user and the way on for a returning one. */
@RunWith(RobolectricTestRunner.class)
public class SplanshActivityTest {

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
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());

        dialog.findViewById(R.id.btn_confirm).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newUserCancelClosesTheApp() {
        SplanshActivity activity = Robolectric.buildActivity(SplanshActivity.class).setup().get();
        privacyDialogOf(activity).findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void returningUserWithoutTokenGoesStraightToMain() {
        SplanshActivity first = Robolectric.buildActivity(SplanshActivity.class).setup().get();
        UserManager.INSTANCE.setOldUser();
        SplanshActivity activity = Robolectric.buildActivity(SplanshActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
