/*
 * Drives the subject detail screen under Robolectric against a BackendRule server, while
 * RecordingWeChat records every WeChat send request. openSubject starts the screen from a Screens
 * host and returns only once the sold-count label has text, so each test begins with the detail
 * shown. tab and loadMore then act and wait for an exact row count in the one shared RecyclerView.
 * Screens is reset before and after each test so that host and started-activity state cannot carry
 * over between tests.
 */
package com.dorvalix.postgraduatestudent.purchase;

import static com.dorvalix.postgraduatestudent.purchase.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectInfoActivity;
import com.dorvalix.postgraduatestudent.adapter.SubjectChapterAdapter;
import com.dorvalix.postgraduatestudent.modules.ChapterBean;
import com.dorvalix.postgraduatestudent.view.FlowTagLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Subject detail, and its share and consult. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWeChat.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
public class SubjectInfoActivityTest {
    /**
     * A JUnit rule, so the backend is brought up and torn down around each test; the reordering
     * test also reads its request counts through the backend field.
     */
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * The same reset runs on both sides of each test, so static Screens state is cleared even if a
     * test fails midway.
     */
    @Before
    @After
    public void reset() {
        Screens.reset();
    }

    /**
     * Starts the screen through the companion's startActivity and then follows the intent the host
     * launched to get the created activity. The wait on the sold-count prefix makes sure the
     * detail answer is on screen before any label is read.
     */
    static SubjectInfoActivity openSubject(String id) {
        android.app.Activity host = Screens.host();
        SubjectInfoActivity.Companion.startActivity(host, id);
        SubjectInfoActivity a = Screens.follow(host, SubjectInfoActivity.class);
        BackendRule.waitFor(() -> text(a, R.id.tvSellcount).startsWith("已售"));
        return a;
    }

    private static RecyclerView list(SubjectInfoActivity a) {
        return a.findViewById(R.id.mRecyclerView);
    }

    /** Clicks a tab and waits until the list shows the given number of rows. */
    private static void tab(SubjectInfoActivity a, int tabId, int rows) {
        a.findViewById(tabId).performClick();
        BackendRule.waitFor(() -> list(a).getChildCount() == rows);
    }

    /**
     * Calls the activity's load-more callback directly instead of swiping the refresh layout. rows
     * is the expected total after the next page, e.g. six chapters followed by a seventh.
     */
    private static void loadMore(SubjectInfoActivity a, int rows) {
        a.onLoadMore(a.<SmartRefreshLayout>findViewById(R.id.mRefreshLayout));
        BackendRule.waitFor(() -> list(a).getChildCount() == rows);
    }

    @Test
    public void detailShowsCardTabsWithMoreAndSwitchesToRelatedSubject() throws Exception {
        BackendRule.loginSeededUser();
        // With the seeded user logged in, s1 appears as already bought, so the buy button is
        // disabled and the review tab shows its count of eight.
        SubjectInfoActivity a = openSubject("s1");
        assertEquals("已售356人", text(a, R.id.tvSellcount));
        assertEquals("1680.0", text(a, R.id.tvSellPrice));
        assertEquals("2025考研数学全程班", text(a, R.id.tvName));
        assertEquals("已购买", text(a, R.id.btnBuy));
        assertFalse(a.findViewById(R.id.btnBuy).isEnabled());
        assertEquals("评价(8)", text(a, R.id.tab_four));

        // The preview video is playing once the screen opens, and one tap on play pauses it, so
        // the shadow's state moves from START to PAUSE.
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.player_view));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        a.findViewById(R.id.play_btn).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

        // The counts follow the pages: six chapters, then seven after load-more; one row on the
        // third tab; six reviews, then all eight after load-more.
        tab(a, R.id.tab_two, 6);
        loadMore(a, 7);
        tab(a, R.id.tab_three, 1);
        tab(a, R.id.tab_four, 6);
        loadMore(a, 8);

        // The second tag in the related-subject layout reloads the screen with another subject.
        // That subject is not owned, so the buy button turns enabled and the extra label becomes
        // visible.
        FlowTagLayout tags = a.findViewById(R.id.flow_tag_layout);
        tags.getChildAt(1).performClick();
        BackendRule.waitFor(() -> text(a, R.id.tvName).equals("2025考研数学强化班"));
        assertEquals("980.0", text(a, R.id.tvSellPrice));
        assertEquals("立即购买", text(a, R.id.btnBuy));
        assertTrue(a.findViewById(R.id.btnBuy).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView123).getVisibility());
    }

    @Test
    public void shareSendsTheSubjectPageAndConsultCopiesTheWechatId() {
        // No login is done here. The last entry in RecordingWeChat.sent is the share request, and
        // its page URL ends with the subject id.
        SubjectInfoActivity a = openSubject("s1");
        a.findViewById(R.id.product_share1).performClick();
        SendMessageToWX.Req share = (SendMessageToWX.Req) RecordingWeChat.sent.get(RecordingWeChat.sent.size() - 1);
        assertEquals("http://share.example/#/course/coursedes/s1", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        assertEquals("2025考研数学全程班", share.message.title);

        // The consult button opens a QR dialog, and its copy button puts the helper id on the
        // system clipboard.
        a.findViewById(R.id.btnAdvisory).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals("考研小助手", ((android.widget.TextView) qr.findViewById(R.id.tvUsername)).getText().toString());
        qr.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kaoyan_helper", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A chapter's lessons that arrive after the chapter list was reordered go to that chapter, not to its old row. */
    @Test
    @SuppressWarnings("unchecked")
    public void chapterLessonsArrivingAfterTheListChangedStayWithTheirChapter() throws Exception {
        SubjectInfoActivity a = openSubject("s1");
        tab(a, R.id.tab_two, 6);
        SubjectChapterAdapter chapters = (SubjectChapterAdapter) list(a).getAdapter();
        // The adapter's private data list is copied through reflection, so the test holds the same
        // ChapterBean objects the rows show.
        Field data = SubjectChapterAdapter.class.getDeclaredField("data");
        data.setAccessible(true);
        List<ChapterBean> shown = new ArrayList<>((List<ChapterBean>) data.get(chapters));
        ChapterBean tapped = shown.get(3);
        // Tapping row 3 asks the server for that chapter's lessons. Before the answer lands, the
        // list is reversed and handed back, so position 3 now holds the chapter that was at index
        // 2 of six.
        list(a).findViewHolderForAdapterPosition(3).itemView.performClick();
        Collections.reverse(shown);
        chapters.refreshData(shown);
        // Exactly one catalog request must have gone out, and the idle gives its answer time to be
        // applied. After that, both the tapped chapter and the chapter now at row 3 must each hold
        // two lessons.
        BackendRule.waitFor(() -> server.backend.calls("subject/cataloglist") == 1);
        BackendRule.idle(500);
        assertEquals(2, tapped.getCourseList().size());
        assertEquals(2, shown.get(3).getCourseList().size());
    }

    /** A tab opened before its first page arrives shows the page once it comes. */
    @Test
    public void tabOpenedBeforeItsPageArrivesShowsIt() {
        android.app.Activity host = Screens.host();
        SubjectInfoActivity.Companion.startActivity(host, "s3");
        // Only create has run when the review tab is clicked, so the click comes before the first
        // page arrives. The list must still fill to two rows and the empty background must hide.
        ActivityController<SubjectInfoActivity> c =
                Robolectric.buildActivity(SubjectInfoActivity.class, shadowOf(host).getNextStartedActivity()).create();
        c.get().findViewById(R.id.tab_four).performClick();
        SubjectInfoActivity a = c.start().resume().visible().get();
        BackendRule.waitFor(() -> list(a).getChildCount() == 2);
        assertEquals(View.GONE, a.findViewById(R.id.iv_default_bg).getVisibility());
    }
}
