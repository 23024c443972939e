package com.dorvalix.postgraduatestudent.account;

import static com.dorvalix.postgraduatestudent.BackendRule.waitFor;
import static com.dorvalix.postgraduatestudent.account.Screens.click;
import static com.dorvalix.postgraduatestudent.account.Screens.dialog;
import static com.dorvalix.postgraduatestudent.account.Screens.started;
import static com.dorvalix.postgraduatestudent.account.Screens.toast;
import static com.dorvalix.postgraduatestudent.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.MainActivity;
import com.dorvalix.postgraduatestudent.activity.account.WXLoginActivity;
import com.dorvalix.postgraduatestudent.activity.setting.FeedbackActivity;
import com.dorvalix.postgraduatestudent.fragment.MeFragment;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.utils.Events;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** The Me tab (profile header, nickname, avatar, login overlay) and feedback from its menu. */
@RunWith(RobolectricTestRunner.class)
public class MeAndProfileTest {
    @Rule public BackendRule server = new BackendRule();
    @Rule public Screens screens = new Screens();

    private View meTab(MainActivity main) {
        click(main, R.id.flTabThree);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MeFragment) return f.requireView();
        throw new AssertionError("no Me tab");
    }

    private MainActivity loggedInMain() throws Exception {
        UserManager.INSTANCE.updateUserInfo(BackendRule.loginSeededUser());
        return screens.launch(MainActivity.class);
    }

    /** The Me tab's profile header, nickname and avatar. */
    @Test
    public void meTabShowsProfileAndChangesNicknameAndAvatar() throws Exception {
        MainActivity main = loggedInMain();
        View me = meTab(main);
        TextView name = me.findViewById(R.id.tvName);
        assertEquals("考研小明", name.getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.llRootNoLogin).getVisibility());

        me.findViewById(R.id.llName).performClick();
        Dialog edit = dialog();
        EditText field = edit.findViewById(R.id.mEditText);
        field.setText("");
        type(field, "小明同学");
        edit.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> "小明同学".equals(UserManager.INSTANCE.getUser().getUsername()));
        assertEquals("小明同学", name.getText().toString());

        me.findViewById(R.id.ivHead).performClick();
        Intent picker = started(com.luck.picture.lib.PictureSelectorActivity.class);
        File png = new File(main.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia picked = new LocalMedia();
        picked.setPath(png.getAbsolutePath());
        picked.setRealPath(png.getAbsolutePath());
        picked.setMimeType("image/png");
        String before = UserManager.INSTANCE.getUser().getImgurl();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(picked))));
        waitFor(() -> !before.equals(UserManager.INSTANCE.getUser().getImgurl()));
        assertTrue(UserManager.INSTANCE.getUser().getImgurl().startsWith("http://127.0.0.1"));
    }

    @Test
    public void loggedOutMeTabShowsLoginOverlayUntilLogin() throws Exception {
        MainActivity main = screens.launch(MainActivity.class);
        View me = meTab(main);
        assertEquals(View.VISIBLE, me.findViewById(R.id.llRootNoLogin).getVisibility());
        me.findViewById(R.id.login_btn).performClick();
        started(WXLoginActivity.class);

        UserManager.INSTANCE.updateUserInfo(BackendRule.loginSeededUser());
        EventBus.getDefault().post(new Events(1030, null));
        assertEquals(View.GONE, me.findViewById(R.id.llRootNoLogin).getVisibility());
        assertEquals("考研小明", ((TextView) me.findViewById(R.id.tvName)).getText().toString());
    }

    /** Leaving the main screen while the study lists reload: their answers find no view and are dropped. */
    @Test
    public void studyListsAnsweredAfterLeavingMainAreDropped() throws Exception {
        UserManager.INSTANCE.updateUserInfo(BackendRule.loginSeededUser());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BackendRule.settle();
        EventBus.getDefault().post(new Events(1030, null));
        main.destroy();
        BackendRule.settle();
    }

    @Test
    public void blankNicknameIsNotSent() throws Exception {
        View me = meTab(loggedInMain());
        me.findViewById(R.id.llName).performClick();
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.mEditText)).setText("");
        edit.findViewById(R.id.btnConfirm).performClick();
        BackendRule.idle(500);
        assertEquals("考研小明", ((TextView) me.findViewById(R.id.tvName)).getText().toString());
        assertEquals("考研小明", UserManager.INSTANCE.getUser().getUsername());
    }

    private FeedbackActivity feedbackFromMe() throws Exception {
        View me = meTab(loggedInMain());
        RecyclerView menu = me.findViewById(R.id.mRecyclerView);
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 480, 2000);
        menu.findViewHolderForAdapterPosition(4).itemView.performClick();
        return screens.follow(FeedbackActivity.class);
    }

    /** Feedback sent from the Me menu. */
    @Test
    public void feedbackIsSentFromTheMeMenu() throws Exception {
        FeedbackActivity feedback = feedbackFromMe();
        type(feedback, R.id.etFeedback, "希望增加夜间模式");
        click(feedback, R.id.btnConfirm);
        waitFor(feedback::isFinishing);
        assertEquals("谢谢您的反馈", toast());
    }

    @Test
    public void blankFeedbackIsRefused() throws Exception {
        FeedbackActivity feedback = feedbackFromMe();
        type(feedback, R.id.etFeedback, "   ");
        click(feedback, R.id.btnConfirm);
        assertEquals("请输入反馈内容", toast());
        assertFalse(feedback.isFinishing());
    }
}
