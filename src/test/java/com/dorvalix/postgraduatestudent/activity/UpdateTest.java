/*
 * Checks the update flow against the test backend. Starting MainActivity shows an UpdateAlert,
 * which is found among all shown dialogs, and Settings reports when no update is due.
 * YAApplication.sVersion is set before start to pick the case: an optional update with a visible
 * cancel, or a forced one whose alert cannot be dismissed. Confirming the optional update
 * downloads the APK, and the installer intent must carry the APK type and a fileProvider address
 * whose content starts as a zip.
 */
package com.dorvalix.postgraduatestudent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/** The update check at start and from Settings, the APK download and its hand-over to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Polls until an UpdateAlert is among the shown dialogs, since the check answers
     * asynchronously and other dialogs may be shown as well.
     */
    private static Dialog updateAlertAtStart() {
        Robolectric.buildActivity(MainActivity.class).setup();
        BackendRule.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateAlert));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateAlert).findFirst().get();
    }

    @Test
    public void startOffersTheUpdateAndHandsTheApkToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Dialog alert = updateAlertAtStart();
        // A visible cancel marks the update as optional.
        assertEquals(View.VISIBLE, alert.findViewById(R.id.btnCancel).getVisibility());

        // Robolectric's StatFs reports no free space unless told; FileDownloader checks it before writing.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        alert.findViewById(R.id.btnConfirm).performClick();
        assertEquals(View.VISIBLE, alert.findViewById(R.id.mProgressBar).getVisibility());
        Intent[] install = new Intent[1];
        // Each poll runs the services started so far, so the download gets to run, and takes the
        // next started activity until it is the VIEW intent.
        BackendRule.waitFor(() -> {
            BackendRule.runStartedServices();
            install[0] = shadowOf(app).getNextStartedActivity();
            return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        Uri apk = install[0].getData();
        assertEquals("com.dorvalix.postgraduatestudent.fileProvider", apk.getAuthority());
        // Left open: closing a ParcelFileDescriptor under Robolectric needs java.io opened to it.
        InputStream in = app.getContentResolver().openInputStream(apk);
        // APK files are zip archives, which start with the bytes P and K.
        assertEquals('P', in.read());
        assertEquals('K', in.read());
        // The alert is gone once the installer has been handed the file.
        assertFalse(alert.isShowing());
    }

    @Test
    public void anOutdatedInstallIsForcedToUpdate() {
        // An installed version of 0.9.0 gets the forced form: cancel is invisible and back leaves
        // the alert showing.
        YAApplication.sVersion = "0.9.0";
        Dialog alert = updateAlertAtStart();
        assertEquals(View.INVISIBLE, alert.findViewById(R.id.btnCancel).getVisibility());
        alert.onBackPressed();
        assertTrue(alert.isShowing());
    }

    @Test
    public void settingsSaysUpToDate() throws Exception {
        BackendRule.loginSeededUser();
        // At 1.1.0 the check from Settings finds nothing newer and only shows a toast.
        YAApplication.sVersion = "1.1.0";
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.version_layout).performClick();
        BackendRule.waitFor(() -> ShadowToast.showedToast("已是最新版本"));
    }
}
