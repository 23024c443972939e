package com.dorvalix.postgraduatestudent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.YAApplication;
import com.dorvalix.postgraduatestudent.activity.setting.SettingActivity;
import com.dorvalix.postgraduatestudent.alert.UpdateAlert;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** S5: the update check at start (forced for an old install) and from Settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public BackendRule server = new BackendRule();

    private static Dialog updateAlertAtStart() {
        Robolectric.buildActivity(MainActivity.class).setup();
        BackendRule.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateAlert));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateAlert).findFirst().get();
    }

    @Test
    public void anOutdatedInstallIsForcedToUpdate() {
        YAApplication.sVersion = "0.9.0";
        Dialog alert = updateAlertAtStart();
        assertEquals(View.INVISIBLE, alert.findViewById(R.id.btnCancel).getVisibility());
        alert.onBackPressed();
        assertTrue(alert.isShowing());
    }

    @Test
    public void settingsSaysUpToDate() throws Exception {
        BackendRule.loginSeededUser();
        YAApplication.sVersion = "1.1.0";
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.version_layout).performClick();
        BackendRule.waitFor(() -> ShadowToast.showedToast("已是最新版本"));
    }
}
