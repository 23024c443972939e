/*
 * Builds MainActivity with Robolectric and checks tab switching, the double-back exit and the
 * handling of the permission request made at start. Tab clicks are checked through the pager's
 * current page and through which resource each tab icon was created from. answer replies to the
 * latest permission request with one result for all of its permissions. It also updates the shadow
 * application's grants to match. The folder test removes the app folders first, so finding them
 * afterwards proves the granted reply made them.
 */
package com.dorvalix.postgraduatestudent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.utils.FileUtils;
import com.dorvalix.postgraduatestudent.view.ZNViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The main shell's tabs and exit, and the permissions asked at its start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Resource id that the tab image's drawable was created from, which tells a selected icon from
     * an unselected one.
     */
    private static int iconOf(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchPagesAndBackTwiceExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ZNViewPager pager = activity.findViewById(R.id.mViewPager);

        // The third tab maps to page index 2 and the second to index 1; the other tabs' icons
        // switch to unselected.
        activity.findViewById(R.id.flTabThree).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.mipmap.ic_main_tab3_selected, iconOf(activity, R.id.tabImg3));
        assertEquals(R.mipmap.ic_main_tab1_unselected, iconOf(activity, R.id.tabImg1));
        activity.findViewById(R.id.flTabTwo).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.mipmap.ic_main_tab2_selected, iconOf(activity, R.id.tabImg2));
        assertEquals(R.mipmap.ic_main_tab3_unselected, iconOf(activity, R.id.tabImg3));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only warns in a toast and keeps the screen; the second back finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    /**
     * The results array has one entry per requested permission, all granted or all denied. The
     * shadow application's grants are set to match so that later permission checks agree with the
     * callback.
     */
    private static void answer(MainActivity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Deletes depth first. listFiles gives null for a missing path or a plain file, and in that
     * case only the path itself is deleted.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }

    @Test
    public void grantedPermissionsMakeTheAppFolders() {
        // Removed first, so any folder found afterwards must have been made by the granted reply.
        for (String dir : new String[]{FileUtils.APKPATH, FileUtils.IMAGEPATH, FileUtils.VIDEOPATH})
            deleteAll(new File(dir));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answer(activity, true);
        for (String dir : new String[]{FileUtils.APKPATH, FileUtils.IMAGEPATH, FileUtils.VIDEOPATH})
            assertTrue(dir, new File(dir).isDirectory());
    }

    @Test
    public void deniedPermissionsAreToldInAToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answer(activity, false);
        // A denial must be reported to the user in a toast.
        assertEquals("请先授权相关权限，否则可能无法正常使用", ShadowToast.getTextOfLatestToast());
    }
}
