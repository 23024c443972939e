/*
 * Covers the recent-live calendar screen and how lesson rows on the subject study screen choose a
 * player. CalendarView's private schemes map is read through reflection to see which days are
 * marked, using keys built from a LocalDate by key. tapDay turns a date into touch points on the
 * month grid. The lesson tests register DownloadCourse entries through DownloadUtils before
 * opening a study screen. They then read the url extra of the started player intent to tell
 * whether the local file or the remote address was chosen.
 */
package com.dorvalix.postgraduatestudent.study;

import static com.dorvalix.postgraduatestudent.BackendRule.waitFor;
import static com.dorvalix.postgraduatestudent.study.StudyUi.open;
import static com.dorvalix.postgraduatestudent.study.StudyUi.row;
import static com.dorvalix.postgraduatestudent.study.StudyUi.started;
import static com.dorvalix.postgraduatestudent.study.StudyUi.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.download.DownloadCourse;
import com.dorvalix.postgraduatestudent.activity.download.DownloadUtils;
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectStudyActivity;
import com.dorvalix.postgraduatestudent.activity.zhibo.RecentZhiboListActivity;
import com.dorvalix.postgraduatestudent.activity.zhibo.VideoCourseActivity;
import com.dorvalix.postgraduatestudent.activity.zhibo.ZhiboActivity;
import com.dorvalix.postgraduatestudent.alert.CalendarDescAlert;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Map;

/** The recent live list with its calendar, and opening a lesson from a list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp") // tall enough that every list row is laid out
public class LessonsTest {
    @Rule
    public BackendRule server = new BackendRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reflection failures become an AssertionError that carries the cause, so a missing field
     * fails the test instead of being skipped.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Calendar> marks(CalendarView calendar) {
        try {
            Field f = CalendarView.class.getDeclaredField("schemes");
            f.setAccessible(true);
            return (Map<String, Calendar>) f.get(calendar);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lookups in the marks map use the string of a Calendar that holds only year, month and day.
     */
    private static String key(LocalDate day) {
        Calendar c = new Calendar();
        c.setYear(day.getYear());
        c.setMonth(day.getMonthValue());
        c.setDay(day.getDayOfMonth());
        return c.toString();
    }

    /** A finger tap on the day's cell of the month shown. */
    private static void tapDay(CalendarView calendar, LocalDate day) {
        // Column width is a seventh of the view width. The top 40 dp is left out, and the
        // remaining height is split into six week rows.
        float dp = calendar.getResources().getDisplayMetrics().density, cw = calendar.getWidth() / 7f;
        float rh = (calendar.getHeight() - 40 * dp) / 6f;
        // The grid starts on Sunday: getValue runs from Monday 1 to Sunday 7, and % 7 turns Sunday
        // into column 0. For example, if the 1st is a Wednesday (3), the 10th is cell 3 + 10 - 1 =
        // 12, which is column 5 of row 1.
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        float x = cw * (cell % 7) + cw / 2, y = 40 * dp + rh * (cell / 7) + rh / 2;
        // A down and then an up 50 ms later at the same point make a short tap, not a drag.
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Formats the year, a slash and the month padded to two digits, to match the header text.
     */
    private static String yearMonth(LocalDate day) {
        return String.format("%d/%02d", day.getYear(), day.getMonthValue());
    }

    @Test
    public void t7_recentLiveCalendarMarksTheMonthShownAndListsAChosenDay() throws Exception {
        BackendRule.loginSeededUser();
        RecentZhiboListActivity screen = open(RecentZhiboListActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecentZhiboListActivity.class));
        CalendarView calendar = screen.findViewById(R.id.mCalendarView);
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        View page = screen.getWindow().getDecorView();
        // The list and today's mark arrive separately, so each is waited for on its own.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(textOf(row(list, 0), R.id.tvSource).startsWith("来源："));
        LocalDate today = LocalDate.now();
        waitFor(() -> marks(calendar).containsKey(key(today)));

        // 35 days is longer than any month, so the later date always falls in the next month or
        // the one after that. The right arrow is pressed once or twice until the header matches.
        LocalDate later = today.plusDays(35);
        while (!textOf(page, R.id.tvCurrentYearMonth).equals(yearMonth(later))) screen.findViewById(R.id.ivPageRight).performClick();
        waitFor(() -> marks(calendar).containsKey(key(later)));
        Calendar mark = marks(calendar).get(key(later));
        // A day in the newly shown month gets its own mark once that month loads, drawn as a
        // stroke in the expected color.
        assertEquals(Paint.Style.STROKE, mark.getPaintStyle());
        assertEquals(0xfff53532, mark.getSchemeColor());
        // Paging selected the 1st and asked for its list: that answer lands first, so it cannot overwrite the day tapped.
        BackendRule.settle();
        // The tapped day's list holds a single lesson, which has not started yet.
        tapDay(calendar, later);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && textOf(row(list, 0), R.id.tvName).equals("阅读真题演练"));
        assertEquals("未开课", textOf(row(list, 0), R.id.tvNoStart));

        // The help icon opens a CalendarDescAlert, and back-to-today returns the header to the
        // current month.
        screen.findViewById(R.id.ivQues).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CalendarDescAlert);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        screen.findViewById(R.id.btnBackToday).performClick();
        assertEquals(yearMonth(today), textOf(page, R.id.tvCurrentYearMonth));
    }

    @Test
    public void t8_lessonsOpenInTheirPlayerAndADownloadedFileWinsOverTheUrl() throws Exception {
        BackendRule.loginSeededUser();
        // The file exists, so the c104 download entry must take precedence over its remote URL.
        File local = folder.newFile("c104.mp4");
        DownloadUtils.INSTANCE.addOrReplace(new DownloadCourse("2025考研数学全程班", "s1", "极限计算方法（录播）", "c104",
                "http://127.0.0.1:18080/files/media-c104.mp4", "张老师", "system", "media", 1, 1024L, 0L, 1, local.getPath()));
        SubjectStudyActivity study = StudyScreensTest.studyOfS1();
        study.findViewById(R.id.tab_two).performClick();
        RecyclerView chapters = study.findViewById(R.id.mRecyclerView);
        waitFor(() -> chapters.getAdapter().getItemCount() == 6);

        // The first chapter's nested lessons open the video player: the first with its media URL,
        // the second with a replay URL that carries a duration.
        RecyclerView trial = row(chapters, 0).findViewById(R.id.courseRecyclerView);
        row(trial, 0).performClick();
        Intent media = started(study, VideoCourseActivity.class);
        assertEquals("c101", media.getStringExtra("course_id"));
        assertEquals("http://127.0.0.1:18080/files/media-c101.mp4", media.getStringExtra("url"));
        row(trial, 1).performClick();
        assertEquals("http://127.0.0.1:18080/files/replay-c102.mp4?duration=5400000", started(study, VideoCourseActivity.class).getStringExtra("url"));

        // The second lesson of chapter two is c104, which opens from the downloaded path.
        row(row(chapters, 1).findViewById(R.id.courseRecyclerView), 1).performClick();
        assertEquals(local.getPath(), started(study, VideoCourseActivity.class).getStringExtra("url"));

        // Chapter row 2 is tapped before its first nested lesson. That lesson is c106, which opens
        // the live room with a URL extra.
        row(chapters, 2).performClick();
        row(row(chapters, 2).findViewById(R.id.courseRecyclerView), 0).performClick();
        Intent live = started(study, ZhiboActivity.class);
        assertEquals("c106", live.getStringExtra("id"));
        assertNotNull(live.getStringExtra("url"));
    }

    @Test
    public void t8_aReplayOfAPublicSubjectOpensTheLiveRoomAndAVanishedDownloadFallsBack() throws Exception {
        BackendRule.loginSeededUser();
        // The file is only named, never created, so the recorded download points at nothing. The
        // replay then falls back to its remote URL, and because the subject is public it opens the
        // live room, not the video player.
        File gone = new File(folder.getRoot(), "c903.mp4");
        DownloadUtils.INSTANCE.addOrReplace(new DownloadCourse("考研择校公开课", "s9", "院校分析（回放）", "c903",
                "http://127.0.0.1:18080/files/replay-c903.mp4?duration=3600000", "赵老师", "subject", "live", 1, 1024L, 0L, 1, gone.getPath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectStudyActivity.class).putExtra("id", "s9").putExtra("name", "考研择校公开课");
        SubjectStudyActivity study = open(SubjectStudyActivity.class, intent);
        study.findViewById(R.id.tab_two).performClick();
        RecyclerView chapters = study.findViewById(R.id.mRecyclerView);
        waitFor(() -> chapters.getAdapter().getItemCount() == 1);
        row(row(chapters, 0).findViewById(R.id.courseRecyclerView), 2).performClick();
        Intent replay = started(study, ZhiboActivity.class);
        assertEquals("c903", replay.getStringExtra("id"));
        assertEquals("http://127.0.0.1:18080/files/replay-c903.mp4?duration=3600000", replay.getStringExtra("url"));
    }
}
