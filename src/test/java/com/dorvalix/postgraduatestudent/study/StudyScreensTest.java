/*
 * Drives the My study tab of MainActivity, the subject study screen and its after-class training
 * list, all against BackendRule. myStudyPage switches to the tab and returns the MyStudyFragment's
 * view. studyOfS1 opens the study screen for s1 and is also used by HomeworkTest and LessonsTest.
 * Each test waits on a list count or a label before asserting. Navigation is checked by reading
 * the intent a screen started through StudyUi.started.
 */
package com.dorvalix.postgraduatestudent.study;

import static com.dorvalix.postgraduatestudent.BackendRule.waitFor;
import static com.dorvalix.postgraduatestudent.study.StudyUi.open;
import static com.dorvalix.postgraduatestudent.study.StudyUi.row;
import static com.dorvalix.postgraduatestudent.study.StudyUi.started;
import static com.dorvalix.postgraduatestudent.study.StudyUi.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.MainActivity;
import com.dorvalix.postgraduatestudent.activity.download.DownloadActivity;
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectStudyActivity;
import com.dorvalix.postgraduatestudent.activity.subjectinfo.UnlockcourseActivity;
import com.dorvalix.postgraduatestudent.activity.work.WorkReadActivity;
import com.dorvalix.postgraduatestudent.activity.work.WorkWriteActivity;
import com.dorvalix.postgraduatestudent.activity.zhibo.RecentZhiboListActivity;
import com.dorvalix.postgraduatestudent.alert.OpenwxAlert;
import com.dorvalix.postgraduatestudent.alert.ThePublicAlert;
import com.dorvalix.postgraduatestudent.fragment.MyStudyFragment;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.activity.common.WebViewActivity;
import com.dorvalix.postgraduatestudent.activity.subjectinfo.HandoutActivity;
import com.dorvalix.postgraduatestudent.utils.YAConfigManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import java.net.URLEncoder;
import com.dorvalix.postgraduatestudent.utils.EventUtil;
import com.dorvalix.postgraduatestudent.utils.Events;
import com.dorvalix.postgraduatestudent.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The My study tab, the subject study screen and the after-class training list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp") // tall enough that every list row is laid out
public class StudyScreensTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Clicks the tab, then searches the fragment manager for a MyStudyFragment. get() throws if
     * none is attached, which fails the test.
     */
    private static View myStudyPage(MainActivity main) {
        main.findViewById(R.id.flTabTwo).performClick();
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyStudyFragment).findFirst().get().requireView();
    }

    /**
     * Shared entry point to the s1 study screen, opened with both the id and the display name
     * extras.
     */
    static SubjectStudyActivity studyOfS1() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectStudyActivity.class)
                .putExtra("id", "s1").putExtra("name", "2025考研数学全程班");
        return open(SubjectStudyActivity.class, intent);
    }

    @Test
    public void myStudyTabListsTheEnrolledSubjectsAndOpensOne() throws Exception {
        // The user returned by loginSeededUser is stored in UserManager before MainActivity is
        // built, so the tab loads as logged in.
        UserManager.INSTANCE.updateUserInfo(BackendRule.loginSeededUser());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = myStudyPage(main);
        RecyclerView list = page.findViewById(R.id.mRecyclerView);
        // Five enrolled rows: row 2 is s1 with three of twelve lessons studied, row 4 is the
        // public subject, and row 0 has the calendar button.
        waitFor(() -> list.getAdapter().getItemCount() == 5);

        View first = row(list, 2);
        assertEquals("2025考研数学全程班", textOf(first, R.id.tvName));
        assertEquals("已学习3/12课次", textOf(first, R.id.tvTime));
        assertEquals("考研择校公开课", textOf(row(list, 4), R.id.tvName));
        row(list, 2).performClick();
        assertEquals("s1", started(main, SubjectStudyActivity.class).getStringExtra("id"));
        row(list, 0).findViewById(R.id.btnCourseCalendar).performClick();
        started(main, RecentZhiboListActivity.class);
    }

    @Test
    public void loggedOutShowsTheOverlayUntilALoginEventLoadsTheList() throws Exception {
        // With no stored user, the overlay is visible and the list holds two rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = myStudyPage(main);
        RecyclerView list = page.findViewById(R.id.mRecyclerView);
        assertEquals(View.VISIBLE, page.findViewById(R.id.llRootNoLogin).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());

        // Storing the user and posting the login event makes the fragment reload to five rows and
        // hide the overlay.
        UserManager.INSTANCE.updateUserInfo(BackendRule.loginSeededUser());
        EventBus.getDefault().post(new Events(EventUtil.EVETN_LOGIN, null));
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, page.findViewById(R.id.llRootNoLogin).getVisibility());
    }

    @Test
    public void studyScreenShowsProgressFiltersByStageAndSubscribesTheOfficialAccount() throws Exception {
        BackendRule.loginSeededUser();
        SubjectStudyActivity study = studyOfS1();
        RecyclerView tags = study.findViewById(R.id.tagRecyclerView);
        // Waits until both the total lesson count and the four stage tags have loaded, since they
        // come from separate answers.
        waitFor(() -> textOf(study.getWindow().getDecorView(), R.id.tvSubjectcount).equals("/ 12")
                && tags.getAdapter() != null && tags.getAdapter().getItemCount() == 4);
        View screen = study.getWindow().getDecorView();
        assertEquals("3", textOf(screen, R.id.tvUnlocksubjectcourserelcount));
        assertEquals("2", textOf(screen, R.id.tvWorkcompletecount));
        assertTrue(textOf(screen, R.id.tvCountdown).startsWith("本课程将于"));

        study.findViewById(R.id.tab_two).performClick();
        RecyclerView chapters = study.findViewById(R.id.mRecyclerView);
        waitFor(() -> chapters.getAdapter().getItemCount() == 6);
        // The third stage tag narrows the chapters from six to two, and the first of them is the
        // chapter named.
        row(tags, 2).findViewById(R.id.tag_name).performClick();
        waitFor(() -> chapters.getAdapter().getItemCount() == 2);
        assertEquals("第三章 中值定理", textOf(row(chapters, 0), R.id.tvName));

        study.findViewById(R.id.tab_three).performClick();
        // Copying in the official-account alert launches WXEntryActivity. Opening that activity
        // must then lead to an OpenwxAlert.
        study.findViewById(R.id.llThePublic).performClick();
        ThePublicAlert alert = (ThePublicAlert) ShadowDialog.getLatestDialog();
        alert.findViewById(R.id.btnCopy).performClick();
        open(WXEntryActivity.class, StudyUi.startedByApp(WXEntryActivity.class));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OpenwxAlert);

        // The more icon opens downloads for the same subject id.
        study.findViewById(R.id.ivMore).performClick();
        assertEquals("s1", started(study, DownloadActivity.class).getStringExtra("id"));
    }

    @Test
    public void anEmptyTodayListShowsItsEmptyPageOnlyOnItsOwnTab() throws Exception {
        BackendRule.loginSeededUser();
        // s3 has nothing for today, so the empty page shows on tab one, hides on tab two and shows
        // again on returning to tab one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectStudyActivity.class)
                .putExtra("id", "s3").putExtra("name", "2025考研英语全程班");
        SubjectStudyActivity study = open(SubjectStudyActivity.class, intent);
        View empty = study.findViewById(R.id.defaultpageView).findViewById(R.id.clDefaultRoot);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        study.findViewById(R.id.tab_two).performClick();
        assertEquals(View.GONE, empty.getVisibility());
        study.findViewById(R.id.tab_three).performClick();
        study.findViewById(R.id.tab_one).performClick();
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void handoutsPageAndOpenInTheDocumentViewer() throws Exception {
        BackendRule.loginSeededUser();
        // The platform config is requested and awaited before the study screen opens.
        YAConfigManager.INSTANCE.platformConfig();
        waitFor(() -> YAConfigManager.INSTANCE.getConfig() != null);
        SubjectStudyActivity study = studyOfS1();
        study.findViewById(R.id.tab_three).performClick();
        study.findViewById(R.id.llDownload).performClick();
        HandoutActivity handouts = open(HandoutActivity.class, started(study, HandoutActivity.class));
        RecyclerView list = handouts.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        // The next handout page request is made to fail. After it settles, a second load-more must
        // still take the list from six rows to seven.
        server.backend.failNext("subject/handoutlist");
        handouts.onLoadMore((SmartRefreshLayout) handouts.findViewById(R.id.mRefreshLayout));
        BackendRule.settle();
        handouts.onLoadMore((SmartRefreshLayout) handouts.findViewById(R.id.mRefreshLayout));
        waitFor(() -> list.getAdapter().getItemCount() == 7);

        // The seventh handout opens in WebViewActivity with its title, and its address goes
        // through the document viewer with the file URL UTF-8 encoded as the url parameter.
        row(list, 6).performClick();
        Intent page = started(handouts, WebViewActivity.class);
        assertEquals("真题精选汇编", page.getStringExtra(WebViewActivity.WEBVIEW_TITLE_FLAG));
        assertEquals("http://127.0.0.1:18080/dcs/view?url=" + URLEncoder.encode("http://127.0.0.1:18080/files/handout-s1-7.pdf", "utf-8"),
                page.getStringExtra(WebViewActivity.WEBVIEW_URL_FLAG));
    }

    @Test
    public void trainingListSplitsOpenAndDoneWorkAndOpensTheirScreens() throws Exception {
        BackendRule.loginSeededUser();
        SubjectStudyActivity study = studyOfS1();
        study.findViewById(R.id.viewWork).performClick();
        UnlockcourseActivity training = open(UnlockcourseActivity.class, started(study, UnlockcourseActivity.class));
        RecyclerView list = training.findViewById(R.id.mRecyclerView);
        // The training list opens on open work: a single row whose write button starts
        // WorkWriteActivity for c101.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View open = row(list, 0);
        assertEquals("导学：数学复习规划", textOf(open, R.id.tvName));
        assertEquals("写作业", textOf(open, R.id.btnTask));
        open.findViewById(R.id.btnTask).performClick();
        assertEquals("c101", started(training, WorkWriteActivity.class).getStringExtra("id"));

        // The second tab holds done work. Only the replied row shows the status label, and its
        // view button opens WorkReadActivity for c103.
        training.findViewById(R.id.tab_two).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View replied = row(list, 0);
        assertEquals("函数与极限（直播）", textOf(replied, R.id.tvName));
        assertEquals("查看", textOf(replied, R.id.btnTask));
        assertEquals(View.VISIBLE, replied.findViewById(R.id.tvStatus).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tvStatus).getVisibility());
        replied.findViewById(R.id.btnTask).performClick();
        assertEquals("c103", started(training, WorkReadActivity.class).getStringExtra("id"));
    }
}
