/*
 * Tests recorded-lesson downloads. One test opens VideoCourseActivity for lesson c104, taps
 * download and runs started services until DownloadUtils knows a local path for the lesson. The
 * other two seed finished downloads with downloaded, which writes a file and a DownloadCourse
 * record. They then browse DownloadActivity, first by subject and then by lesson, play from the
 * file, and delete through manage mode, select-all or the clear row in Settings. DownloadUtils
 * holds the download records that both the screens and the checks read.
 */
package com.dorvalix.postgraduatestudent.activity.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.setting.SettingActivity;
import com.dorvalix.postgraduatestudent.activity.zhibo.VideoCourseActivity;
import com.dorvalix.postgraduatestudent.utils.FileUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** Downloading a recorded lesson from its player; the downloads screen, playing and deleting. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public BackendRule server = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved so restoreLocale can undo the German default that one test sets, keeping later tests
     * on the original locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Stores a lesson as DownloadService does when its download completes; gives the file's path. */
    private static String downloaded(String subjectId, String subjectName, String courseId, String name) throws Exception {
        // The file is VIDEOPATH plus /.media- and the course id, the path at which the player test
        // expects a real download; it holds 2048 zero bytes.
        File file = new File(FileUtils.VIDEOPATH + "/.media-" + courseId + ".mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[2048]);
        DownloadCourse course = new DownloadCourse(subjectName, subjectId, name, courseId, "", "张老师", "subjectcourserel", "media",
                1, 2048L, 0L, 1, file.getPath());
        // A second call for the same course must leave a single entry, which the listing test
        // checks.
        DownloadUtils.INSTANCE.addOrReplace(course);
        return file.getPath();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses delete, confirms in the latest dialog and idles so that the deletion finishes before
     * the checks run.
     */
    private static void confirmDelete(Activity screen) {
        screen.findViewById(R.id.btnDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        BackendRule.idle(1000);
    }

    @Test
    public void playerDownloadsTheLessonIntoTheVideoFolder() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a decimal comma: the progress percentage must still be read back
        BackendRule.loginSeededUser();
        ShadowChoreographer.setPaused(true); // frames wait for the clock: the player's endless animations would otherwise drive it
        // The companion starts the player from a plain host activity. Robolectric records that
        // intent, and the player is built from it so it gets the same extras.
        VideoCourseActivity.Companion.startActivity(Robolectric.setupActivity(Activity.class), "s1", "c104", "media", "");
        VideoCourseActivity player = Robolectric.buildActivity(VideoCourseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView title = player.findViewById(R.id.zhibo_title);
        // The title comes from the backend, so the test waits for it before tapping download.
        BackendRule.waitFor(() -> "极限计算方法（录播）".equals(title.getText().toString()));
        // Robolectric's StatFs reports no free space unless told; FileDownloader checks it before writing.
        ShadowStatFs.registerStats(FileUtils.VIDEOPATH, 1000, 1000, 1000);
        player.findViewById(R.id.ivDownload).performClick();
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        // Started services are run on each poll until DownloadUtils has a local path for c104.
        BackendRule.waitFor(() -> {
            BackendRule.runStartedServices();
            return DownloadUtils.INSTANCE.getCourseLocalpath("c104") != null;
        });
        String path = DownloadUtils.INSTANCE.getCourseLocalpath("c104");
        assertEquals(FileUtils.VIDEOPATH + "/.media-c104.mp4", path);
        // The whole file must be on disk: 192 * 1024 = 196608 bytes.
        assertEquals(192 * 1024, new File(path).length());
        assertEquals("下载完成->极限计算方法（录播）", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsAreListedBySubjectPlayedFromTheFileAndDeleted() throws Exception {
        downloaded("s1", "2025考研数学全程班", "c104", "极限计算方法（录播）");
        String path = downloaded("s1", "2025考研数学全程班", "c104", "极限计算方法（录播）"); // downloaded again: still one file
        DownloadActivity subjects = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView subjectList = subjects.findViewById(R.id.mRecyclerView);
        assertEquals(1, subjectList.getAdapter().getItemCount());
        assertEquals("2025考研数学全程班", text(subjectList.getChildAt(0), R.id.tvName));
        // One file of 2048 bytes is shown as 2048 / 1024 = 2.0KB.
        assertEquals("已下载1个文件  2.0KB", text(subjectList.getChildAt(0), R.id.tvDesc));

        subjectList.getChildAt(0).performClick();
        // Clicking the subject starts another DownloadActivity; it is built from the recorded
        // intent and lists that subject's lessons.
        DownloadActivity courses = Robolectric.buildActivity(DownloadActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView courseList = courses.findViewById(R.id.mRecyclerView);
        assertEquals("极限计算方法（录播）", text(courseList.getChildAt(0), R.id.tvName));
        courseList.getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCourseActivity.class.getName(), play.getComponent().getClassName());
        // Playback gets the downloaded file's path in the url extra.
        assertEquals(path, play.getStringExtra("url"));

        // In manage mode a row click selects the row for deletion instead of playing it.
        courses.findViewById(R.id.btnManage).performClick();
        courseList.getChildAt(0).performClick();
        confirmDelete(courses);
        // Both the record and the file are gone.
        assertEquals(0, courseList.getAdapter().getItemCount());
        assertFalse(new File(path).exists());
    }

    @Test
    public void selectAllAndSettingsClearTheDownloads() throws Exception {
        String first = downloaded("s1", "2025考研数学全程班", "c104", "极限计算方法（录播）");
        DownloadActivity subjects = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        subjects.findViewById(R.id.btnManage).performClick();
        // cbAll selects every subject, so one confirmed delete empties the list.
        subjects.findViewById(R.id.cbAll).performClick();
        confirmDelete(subjects);
        assertEquals(0, ((RecyclerView) subjects.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
        assertFalse(new File(first).exists());

        // The seeded user is logged in before Settings opens, as in every test here that opens it.
        BackendRule.loginSeededUser();
        String second = downloaded("s1", "2025考研数学全程班", "c110", "换元积分法（录播）");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.clear_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(second).exists());
        // Clearing from Settings deletes the file and leaves no subject in DownloadUtils.
        assertEquals(0, DownloadUtils.INSTANCE.getAllSubject().size());
    }
}
