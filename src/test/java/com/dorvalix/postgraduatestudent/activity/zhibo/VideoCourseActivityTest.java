/*
 * Tests the recorded-lesson screen. open calls VideoCourseActivity's companion startActivity from
 * a bare Activity and replays the intent it started, so the screen gets the same extras as in the
 * app. The tests drive the catalog and handout tabs, switch lessons with clickLesson, count bullet
 * comments with danmaku, and change the playback speed. readStatus reads a lesson's read status
 * straight from the backend. text and dialogs are shared from ZhiboActivityTest, and open pauses
 * ShadowChoreographer so that frames advance only as BackendRule moves the clock.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo;

import static com.dorvalix.postgraduatestudent.activity.zhibo.ZhiboActivityTest.dialogs;
import static com.dorvalix.postgraduatestudent.activity.zhibo.ZhiboActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.YAApplication;
import com.dorvalix.postgraduatestudent.adapter.HandoutAdapter;
import com.dorvalix.postgraduatestudent.alert.SubjectCommentAlert;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The recorded-lesson screen (seeded user, subject s1), opened as MediaUtils.openCourse opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class VideoCourseActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * teachway is passed through to startActivity. Every test here passes "media", and the last
     * argument is always an empty string.
     */
    static VideoCourseActivity open(String subjectId, String courseId, String teachway) {
        ShadowChoreographer.setPaused(true); // frames wait for the clock, as in the live room
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoCourseActivity.Companion.startActivity(from, subjectId, courseId, teachway, "");
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(VideoCourseActivity.class, intent).setup().get();
    }

    static RecyclerView list(VideoCourseActivity a) {
        return a.findViewById(R.id.mRecyclerView);
    }

    /**
     * Reads the private field "models" of the bullet view by reflection, so this count depends on
     * that field name.
     */
    static int danmaku(VideoCourseActivity a) {
        return ((List<?>) ReflectionHelpers.getField(a.findViewById(R.id.danMuView), "models")).size();
    }

    /** Clicks the catalog row (a lesson) that shows the given name. */
    static boolean clickLesson(View v, String name) {
        // On the first TextView whose text equals the name, the loop climbs the parents up to the
        // view whose parent is the RecyclerView, which is the row itself, and clicks that row.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(name)) {
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v.performClick();
        }
        // The search is depth-first over the children and stops at the first match. It returns
        // false when no descendant shows the name.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickLesson(((ViewGroup) v).getChildAt(i), name)) return true;
        return false;
    }

    static String readStatus(String courseId) throws Exception {
        // Uses the app's own request client with a synchronous execute and takes data.readstatus
        // from the JSON reply. The tests compare it with "0" and "1".
        String body = YAApplication.getInstances().getRequest().getSubjectCatalogInfo(courseId).execute().body().string();
        return new JSONObject(body).getJSONObject("data").getString("readstatus");
    }

    @Test
    public void recordedLessonPlaysWithTabsLessonSwitchBulletsSpeedAndShare() throws Exception {
        BackendRule.loginSeededUser();
        VideoCourseActivity a = open("s1", "c104", "media");
        BackendRule.waitFor(() -> text(a, R.id.total_time).equals("00:01:00"));
        assertEquals("极限计算方法（录播）", text(a, R.id.zhibo_title));
        SmartRefreshLayout more = a.findViewById(R.id.mRefreshLayout);
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 5); // page 1 less the trial chapter
        // Load-more is invoked directly rather than by pulling. Page two adds one lesson, taking
        // the count from 5 to 6.
        a.onLoadMore(more);
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 6);

        // The handout tab puts a HandoutAdapter on the same RecyclerView, so list(a) now counts
        // handouts: 6 on the first page and 7 after one load-more.
        a.findViewById(R.id.tab_two).performClick();
        assertTrue(list(a).getAdapter() instanceof HandoutAdapter);
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 6);
        a.onLoadMore(more);
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 7);

        a.findViewById(R.id.tab_one).performClick();
        // Lets the catalog adapter bind its rows again before clickLesson searches them.
        BackendRule.idle(100);
        assertTrue(clickLesson(list(a), "函数与极限（直播）")); // a replay: its chat comes as bullet comments
        BackendRule.waitFor(() -> text(a, R.id.total_time).equals("02:00:00"));
        assertEquals("函数与极限（直播）", text(a, R.id.zhibo_title));
        BackendRule.idle(70_000); // "老师好" at 65 s
        // After 70 s of clock time, the one chat line at 65 s has become exactly one bullet.
        BackendRule.waitFor(() -> danmaku(a) == 1);

        a.findViewById(R.id.btnShowInput).performClick();
        ((EditText) a.findViewById(R.id.etText)).setText("讲得真好");
        a.findViewById(R.id.btnSend).performClick();
        assertEquals(2, danmaku(a));

        a.findViewById(R.id.btnSpeed).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.doubleSpeedView).getVisibility());
        // Choosing 1.5x both relabels the speed button and hides the speed panel again.
        a.findViewById(R.id.tv15).performClick();
        assertEquals("1.5x", text(a, R.id.btnSpeed));
        assertEquals(View.GONE, a.findViewById(R.id.doubleSpeedView).getVisibility());
        a.findViewById(R.id.zhibo_share).performClick();
    }

    // Faults in the rules the case above rests on.

    @Test
    public void studyStatusAndOneCommentDialogForEachLessonPlayed() throws Exception {
        BackendRule.loginSeededUser();
        VideoCourseActivity a = open("s1", "c104", "media");
        BackendRule.waitFor(() -> text(a, R.id.total_time).equals("00:01:00"));
        // Forty seconds into the one-minute lesson the comment dialog appears. The further 5 s
        // idle and the second assert check that it stays at one dialog for this lesson.
        BackendRule.idle(40_000);
        BackendRule.waitFor(() -> dialogs(SubjectCommentAlert.class) == 1);
        BackendRule.idle(5_000);
        assertEquals(1, dialogs(SubjectCommentAlert.class));

        // Lesson c105 starts unread. After it plays for 40 s, a second comment dialog appears and
        // the backend's readstatus for c105 turns to "1".
        assertEquals("0", readStatus("c105"));
        assertTrue(clickLesson(list(a), "极限专题精讲（音频）"));
        BackendRule.waitFor(() -> text(a, R.id.zhibo_title).equals("极限专题精讲（音频）"));
        BackendRule.idle(40_000);
        BackendRule.waitFor(() -> dialogs(SubjectCommentAlert.class) == 2);
        // The lambda given to waitFor cannot throw checked exceptions, so the request's exception
        // is wrapped in a RuntimeException.
        BackendRule.waitFor(() -> {
            try {
                return "1".equals(readStatus("c105"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void unboughtLessonClosesUnlessItIsATrial() throws Exception {
        // Clearing both the user and the token makes the visitor logged out before the trial
        // lesson opens.
        UserManager.INSTANCE.setUser(null);
        UserManager.INSTANCE.setToken(null);
        VideoCourseActivity trial = open("s1", "c101", "media"); // a trial lesson: its handouts answer 300
        BackendRule.waitFor(() -> text(trial, R.id.total_time).equals("00:01:00"));
        // Lets 500 ms of wall-clock time pass before the idle, so work done off the main looper
        // can post its result back before isFinishing is checked.
        Thread.sleep(500);
        BackendRule.idle(100);
        assertFalse(trial.isFinishing());

        BackendRule.loginSeededUser();
        // The seeded user is logged in again but does not own s6, and the screen is expected to
        // finish itself.
        VideoCourseActivity unbought = open("s6", "c601", "media");
        BackendRule.waitFor(unbought::isFinishing);
    }
}
