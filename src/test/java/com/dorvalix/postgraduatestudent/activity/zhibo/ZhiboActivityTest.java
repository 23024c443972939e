/*
 * Tests the live room and the replay screen of ZhiboActivity. enter logs the seeded user in,
 * pauses the choreographer, registers the shared IMMessageListener and replays the intent from the
 * companion startActivity. imEvent drives room state by wrapping an opertype and its data in the
 * group-message envelope, delivering it to the room's imgroupid and idling 100 ms. shows, text,
 * dialogs and clickText inspect or click the view tree. The tests cover room states, chat, pushed
 * events, recommendations and purchase, replay seeking and controls, the log heartbeat and full
 * screen, and VideoCourseActivityTest reuses text and dialogs.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.YAApplication;
import com.dorvalix.postgraduatestudent.activity.address.AddressActivity;
import com.dorvalix.postgraduatestudent.im.IMMessageListener;
import com.dorvalix.postgraduatestudent.purchase.BuyTest;
import com.dorvalix.postgraduatestudent.alert.CouponSuccessAlert;
import com.dorvalix.postgraduatestudent.alert.PaymentAlert;
import com.dorvalix.postgraduatestudent.alert.SubjectCommentAlert;
import com.dorvalix.postgraduatestudent.alert.WechatQRCodeAlert;
import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The live room and the replay of a live class (seeded user, subject s1), entered from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ZhiboActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /** Logs the seeded user in and enters a lesson of s1 as the lists do; IM group messages reach the app's listener, as MainActivity registers it. */
    static ZhiboActivity enter(String id, String url) throws Exception {
        BackendRule.loginSeededUser();
        ShadowChoreographer.setPaused(true); // frames wait for the clock: the room's endless animations would otherwise drive it
        // The listener is added before the activity is built, so group messages sent while the
        // room sets up already reach it.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(LISTENER);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The room opens under subject s1. url is empty in most tests, and the retry test passes a
        // path that does not exist.
        ZhiboActivity.Companion.startActivity(from, id, "s1", url);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ZhiboActivity.class, intent).setup().get();
    }

    /**
     * A single instance is shared by every call to enter.
     */
    static final IMMessageListener LISTENER = new IMMessageListener();

    static String text(android.app.Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether a shown TextView under v holds s. */
    static boolean shows(View v, String s) {
        // An invisible view cuts off its whole subtree, so text under a GONE parent counts as not
        // shown. Matching uses contains, where clickText uses equals.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    static boolean shows(android.app.Activity a, int id, String s) {
        return shows(a.findViewById(id), s);
    }

    /** Sends the room's IM group one event envelope, as the service does. */
    static void imEvent(ZhiboActivity a, String oper, String data) {
        // The envelope is a JSON array holding one event from user t1 with usertype 2. data is
        // spliced in raw, so it must already be valid JSON such as "{}".
        V2TIMManager.getInstance().deliverGroupMessage(a.getMRoomBean().getImgroupid(),
                "[{\"eventtype\":\"live\",\"opertype\":\"" + oper + "\",\"user\":{\"userid\":\"t1\",\"usertype\":2},\"data\":" + data + "}]");
        // The 100 ms idle lets the handlers run, so the callers assert right after without
        // waiting.
        BackendRule.idle(100);
    }

    static long dialogs(Class<?> type) {
        // Counts every dialog shown so far that is an instance of type. A second showing therefore
        // raises the count even if the first dialog has been dismissed.
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
    }

    /** Drags the replay's seek bar to the given thousandth, holding it there a second while the player plays on. */
    static void seek(ZhiboActivity a, int perMille) {
        SeekBar bar = a.findViewById(R.id.seekbar);
        // The listener is called by hand around setProgress to act out a drag: start, move, hold
        // for one second, then stop. On the 2-hour replay, 700 thousandths is 0.7 × 7200 s = 5040
        // s, which is 84 minutes, or 01:24.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(perMille);
        BackendRule.idle(1000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void entersRoomsInEachState() throws Exception {
        // Four lessons cover four room states. c107 shows the cover and a welcome line, c106 hides
        // the cover and shows the teacher count and notice, c108 shows the replay-being-generated
        // text, and c103 is a replay whose playback controller is visible.
        ZhiboActivity init = enter("c107", "");
        BackendRule.waitFor(() -> init.getMRoomBean() != null);
        assertEquals(View.VISIBLE, init.findViewById(R.id.fl_cover).getVisibility());
        BackendRule.waitFor(() -> shows(init, R.id.zhibo_im_list_view, "欢迎来到直播间"));

        ZhiboActivity prog = enter("c106", "");
        BackendRule.waitFor(() -> text(prog, R.id.zhibo_teacher_count).contains("人上课"));
        assertEquals(View.GONE, prog.findViewById(R.id.fl_cover).getVisibility());
        assertEquals("本节课讲义已上传，课后请按时完成作业", text(prog, R.id.notice_text));

        ZhiboActivity making = enter("c108", "");
        BackendRule.waitFor(() -> making.getMRoomBean() != null);
        assertEquals("回放生成中~", text(making, R.id.tv_countdown));

        ZhiboActivity replay = enter("c103", "");
        BackendRule.waitFor(() -> text(replay, R.id.total_time).equals("02:00:00"));
        assertEquals(View.VISIBLE, replay.findViewById(R.id.playback_controller_view).getVisibility());
    }

    @Test
    public void chatMessageComesBackThroughIm() throws Exception {
        ZhiboActivity a = enter("c106", "");
        BackendRule.waitFor(() -> a.getMRoomBean() != null);
        // Opening the discuss panel comes first. The sent text then has to reappear in the
        // discussion list, and the input field is cleared.
        a.findViewById(R.id.btn_discuss).performClick();
        EditText input = a.findViewById(R.id.send_edt);
        input.setText("老师，这一步没看懂");
        a.findViewById(R.id.send).performClick();
        BackendRule.waitFor(() -> shows(a, R.id.list_discuss, "老师，这一步没看懂"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void roomEventsReachTheScreen() throws Exception {
        ZhiboActivity a = enter("c106", "");
        // The teacher's coupon and recommendation, pushed on entering a lesson in progress.
        BackendRule.waitFor(() -> shows(a, R.id.zhibo_im_list_view, "直播间专享券") && shows(a, R.id.zhibo_im_list_view, "2025考研数学强化班"));
        // findViewById returns the first btnGet under the chat list, which is the coupon row.
        // Claiming the coupon shows CouponSuccessAlert and a claim line in the bullet chat.
        a.findViewById(R.id.zhibo_im_list_view).findViewById(R.id.btnGet).performClick();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CouponSuccessAlert);
        BackendRule.waitFor(() -> shows(a, R.id.bullet_chat, "【考研小明】领取了优惠券"));

        // Each imEvent idles before returning, so these checks need no wait. livepause shows
        // user_leave and liveresume hides it, announceclose hides the notice, and
        // forbidwordsallopen adds a line to the chat.
        imEvent(a, "livepause", "{}");
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_leave).getVisibility());
        imEvent(a, "liveresume", "{}");
        assertEquals(View.GONE, a.findViewById(R.id.user_leave).getVisibility());
        imEvent(a, "announceclose", "{\"courserelid\":\"c106\"}");
        assertEquals(View.GONE, a.findViewById(R.id.notice_layout).getVisibility());
        imEvent(a, "forbidwordsallopen", "{\"courserelid\":\"c106\"}");
        BackendRule.waitFor(() -> shows(a, R.id.zhibo_im_list_view, "老师已开启全体禁言"));
        // stop shows user_leave again, and the latest dialog must be the comment dialog.
        imEvent(a, "stop", "{}");
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_leave).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubjectCommentAlert);
    }

    @Test
    public void recommendedCourseOpensDetailAndBuys() throws Exception {
        ZhiboActivity a = enter("c106", "");
        LinearLayout list = a.findViewById(R.id.course_list);
        // Three recommended courses fill the list. The first one opens the detail view, where the
        // advisory button shows the QR dialog and the buy button leads to the payment dialog.
        BackendRule.waitFor(() -> list.getChildCount() == 3);
        a.findViewById(R.id.course_recommend_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.course_list_layout).getVisibility());
        list.getChildAt(0).performClick();
        BackendRule.waitFor(() -> text(a, R.id.tvCourseName).equals("2025考研数学强化班"));
        a.findViewById(R.id.btnAdvisory).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WechatQRCodeAlert);
        a.findViewById(R.id.btnBuy).performClick();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentAlert);
    }

    @Test
    public void freeEnrolmentOpensTheAddressPageForTheOrderItMade() throws Exception {
        ZhiboActivity a = enter("c106", "");
        BackendRule.waitFor(() -> shows(a, R.id.zhibo_im_list_view, "2025考研数学强化班")); // the room's own recommendation: joined
        // The teacher recommends a free subject (s11), as the service sends a recommendation.
        JSONObject free = new JSONObject(YAApplication.getInstances().getRequest().getSubjectinfo("s11").execute().body().string()).getJSONObject("data");
        imEvent(a, "recommend", free.put("courserelid", "c106").put("recommendtotalcount", 1).toString());
        RecyclerView chat = a.findViewById(R.id.zhibo_im_list_view);
        BackendRule.waitFor(() -> shows(chat, "考研数学入门：极限"));
        // Clicks ll_course in every chat row that shows the title, which opens that subject's
        // detail.
        for (int i = 0; i < chat.getChildCount(); i++)
            if (shows(chat.getChildAt(i), "考研数学入门：极限")) chat.getChildAt(i).findViewById(R.id.ll_course).performClick();
        BackendRule.waitFor(() -> text(a, R.id.tvCourseName).equals("考研数学入门：极限"));
        // The subject is free, so buying it enrols at once. A toast appears and AddressActivity is
        // started with the id of the new order.
        a.findViewById(R.id.btnBuy).performClick();
        BackendRule.waitFor(() -> ShadowToast.showedToast("报名成功"));
        Intent address = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), address.getComponent().getClassName());
        // The order read back for that id must contain the subject's name in quotes, and the
        // assertion message prints the whole order.
        String order = BuyTest.orderInfo(address.getStringExtra("id"));
        assertTrue(order, order.contains("\"考研数学入门：极限\""));
    }

    @Test
    public void replayRunsChatSeekProgressAndStudyStatus() throws Exception {
        ZhiboActivity a = enter("c103", "");
        BackendRule.waitFor(() -> text(a, R.id.total_time).equals("02:00:00"));
        seek(a, 700); // 84 minutes: the chat up to there is rebuilt, and the lesson is past 60 %
        BackendRule.waitFor(() -> shows(a, R.id.zhibo_im_list_view, "课后记得完成作业"));
        assertTrue(text(a, R.id.time).startsWith("01:24"));
        // The comment dialog comes from passing 60 % in the seek. The 3 s idle then checks that no
        // second dialog appears.
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SubjectCommentAlert);
        BackendRule.idle(3000);
        assertEquals(1, dialogs(SubjectCommentAlert.class));
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.etContent)).setText("回放很清楚");
        comment.findViewById(R.id.tvRelease).performClick();
        // Releasing a comment shows a thanks toast. After 30 s more of clock time, the backend's
        // history must name the replay file.
        BackendRule.waitFor(() -> "感谢评价！".equals(ShadowToast.getTextOfLatestToast()));
        BackendRule.idle(30_000);
        BackendRule.waitFor(() -> server.backend.history().contains("replay-c103.mp4"));
    }

    @Test
    public void replayControlsPauseFullScreenShareAndLeave() throws Exception {
        ZhiboActivity a = enter("c103", "");
        BackendRule.waitFor(() -> text(a, R.id.total_time).equals("02:00:00"));
        assertEquals("考研小明正在学习", text(a, R.id.tvMyName));
        // play_btn toggles playback. While paused, the time label is unchanged across 5 s, and
        // after the second click it moves.
        a.findViewById(R.id.play_btn).performClick();
        String paused = text(a, R.id.time);
        BackendRule.idle(5000);
        assertEquals(paused, text(a, R.id.time));
        a.findViewById(R.id.play_btn).performClick();
        BackendRule.idle(5000);
        assertFalse(paused.equals(text(a, R.id.time)));

        // ivFullScreem toggles between landscape and portrait. Going back to portrait must also
        // clear FLAG_FULLSCREEN.
        a.findViewById(R.id.ivFullScreem).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.findViewById(R.id.ivFullScreem).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        a.findViewById(R.id.zhibo_share).performClick();
        a.findViewById(R.id.base_title_left).performClick(); // live/userleave, then the room closes
        BackendRule.waitFor(a::isFinishing);
    }

    @Test
    public void liveHeartbeatGoesToTheLogServiceEveryMinute() throws Exception {
        enter("c106", "");
        // One log post carrying livekeepalive is sent on entering and one more after 60 s of clock
        // time, so after a minute there are exactly two.
        BackendRule.waitFor(() -> server.backend.logPosts().size() == 1);
        assertTrue(server.backend.logPosts().get(0).contains("livekeepalive"));
        BackendRule.idle(60_000);
        BackendRule.waitFor(() -> server.backend.logPosts().size() == 2);
    }

    // Faults in the rules the cases above rest on.

    @Test
    public void replayErrorIsRetriedOnTheReplayPlayerTwiceThenAsksForManualRefresh() throws Exception {
        // The replay source path does not exist. The loop runs at most three rounds of 4.1 s of
        // clock time, 0.3 s of wall-clock time and 0.1 s of clock time, and stops early once the
        // manual-refresh toast appears.
        ZhiboActivity a = enter("c103", "/nonexistent/replay-c103.mp4");
        for (int i = 0; i < 3 && !"网络不好，请手动刷新".equals(ShadowToast.getTextOfLatestToast()); i++) {
            BackendRule.idle(4100);
            Thread.sleep(300);
            BackendRule.idle(100);
        }
        assertEquals("网络不好，请手动刷新", ShadowToast.getTextOfLatestToast());
    }

    /** Two purchases within the popups' three seconds (one IM message here) take the two slots, each showing its own buyer. */
    @Test
    public void twoPurchasesAtOnceShowBothBuyers() throws Exception {
        ZhiboActivity a = enter("c106", "");
        BackendRule.waitFor(() -> shows(a, R.id.zhibo_im_list_view, "2025考研数学强化班")); // the room's own recommendation: joined
        // %1$s puts the same name into both userid and username. Both events go in one array, so
        // they arrive as a single IM message.
        String purchase = "{\"eventtype\":\"live\",\"opertype\":\"recommendbuymsg\",\"user\":{\"userid\":\"%1$s\",\"username\":\"%1$s\"},"
                + "\"data\":{\"fromcourserelid\":\"c106\"}}";
        V2TIMManager.getInstance().deliverGroupMessage(a.getMRoomBean().getImgroupid(),
                "[" + String.format(purchase, "小红") + "," + String.format(purchase, "小刚") + "]");
        BackendRule.idle(100);
        // Each buyer must appear in its own popup view, one in buymsgView1 and the other in
        // buymsgView2.
        assertTrue(shows(a, R.id.buymsgView1, "小红正在购买"));
        assertTrue(shows(a, R.id.buymsgView2, "小刚正在购买"));
    }

    @Test
    public void liveFullScreenGivesTheStatusBarBackOnBack() throws Exception {
        ZhiboActivity a = enter("c106", "");
        BackendRule.waitFor(() -> a.getMRoomBean() != null);
        // ic_video_scale shows the full-screen container. Back then hides the container and
        // restores the status bar rather than finishing the activity.
        a.findViewById(R.id.ic_video_scale).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl__full_screen_container).getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.fl__full_screen_container).getVisibility());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertFalse(a.isFinishing());
    }

    @Test
    public void buyButtonComesBackForAnUnboughtSubjectAfterABoughtOne() throws Exception {
        ZhiboActivity a = enter("c106", "");
        LinearLayout list = a.findViewById(R.id.course_list);
        BackendRule.waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(0).performClick(); // s2, not bought
        BackendRule.waitFor(() -> text(a, R.id.tvCourseName).equals("2025考研数学强化班"));
        // clickText walks the related-subject tags under subjectTopZhiboView. The bought s1
        // disables btnBuy, and going back to s2 must enable it again.
        View subjectTags = a.findViewById(R.id.subjectTopZhiboView);
        clickText(subjectTags, "全程班"); // the related s1, bought
        BackendRule.waitFor(() -> text(a, R.id.tvCourseName).equals("2025考研数学全程班"));
        assertFalse(a.findViewById(R.id.btnBuy).isEnabled());
        clickText(subjectTags, "强化班");
        BackendRule.waitFor(() -> text(a, R.id.tvCourseName).equals("2025考研数学强化班"));
        assertTrue(a.findViewById(R.id.btnBuy).isEnabled());
    }

    static void clickText(View v, String s) {
        // Unlike clickLesson, this clicks the TextView itself and does not stop at the first
        // match: every TextView whose text equals s is clicked.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) {
            v.performClick();
            return;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickText(((ViewGroup) v).getChildAt(i), s);
    }
}
