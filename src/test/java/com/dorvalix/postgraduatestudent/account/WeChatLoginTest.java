/*
 * Covers WeChat login from the landing screen WXLoginActivity against the test backend. A WeChat
 * with no bound user is sent through WXEntryActivity to CompletedInformationActivity, where a
 * phone and the SMS code the backend recorded for it are entered. A registered phone binds and
 * logs in that user; an unregistered one reveals a password row and makes a new account. Other
 * tests check that the agreement checkbox gates WeChat and register but not password login, that a
 * WeChat bound beforehand skips the form, and the form's input checks.
 */
package com.dorvalix.postgraduatestudent.account;

import static com.dorvalix.postgraduatestudent.BackendRule.PHONE;
import static com.dorvalix.postgraduatestudent.BackendRule.waitFor;
import static com.dorvalix.postgraduatestudent.account.Screens.click;
import static com.dorvalix.postgraduatestudent.account.Screens.isNext;
import static com.dorvalix.postgraduatestudent.account.Screens.started;
import static com.dorvalix.postgraduatestudent.account.Screens.toast;
import static com.dorvalix.postgraduatestudent.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.MainActivity;
import com.dorvalix.postgraduatestudent.activity.account.CompletedInformationActivity;
import com.dorvalix.postgraduatestudent.activity.account.WXLoginActivity;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.wxapi.WXEntryActivity;
import com.dorvalix.postgraduatestudent.wxapi.WXManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat login from the landing screen, and completing a new WeChat user's profile. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    @Rule public BackendRule server = new BackendRule();
    @Rule public Screens screens = new Screens();

    /** The landing with the agreement checked, WeChat's answer, and the profile form that a new WeChat user gets. */
    private CompletedInformationActivity weChatLoginOfNewWeChatUser(WXLoginActivity landing) {
        // The agreement must be ticked first; without it the WeChat button only shows a toast, as
        // the agreement test checks.
        click(landing, R.id.cbAgree);
        click(landing, R.id.thirdly_login);
        screens.follow(WXEntryActivity.class);
        return screens.await(CompletedInformationActivity.class);
    }

    /**
     * Enters the phone, asks for a code and waits for the get-code button to turn disabled as the
     * sign that the request went through. It then types the code the backend last recorded for
     * that phone, so no fixed code is needed.
     */
    private void requestCode(CompletedInformationActivity form, String phone) {
        type(form, R.id.phone_num, phone);
        click(form, R.id.get_code);
        waitFor(() -> !form.findViewById(R.id.get_code).isEnabled());
        type(form, R.id.code, server.backend.lastSmsCode(phone));
    }

    /** A new WeChat user is asked for a phone; with the registered phone the WeChat is bound and logged in. */
    @Test
    public void weChatLoginOfANewWeChatUserEndsLoggedIn() {
        WXLoginActivity landing = screens.launch(WXLoginActivity.class);
        CompletedInformationActivity form = weChatLoginOfNewWeChatUser(landing);

        // PHONE is the seeded user's number, so the commit binds this WeChat to that existing
        // account.
        requestCode(form, PHONE);
        click(form, R.id.commit);

        waitFor(() -> UserManager.INSTANCE.isLogin());
        assertEquals("考研小明", UserManager.INSTANCE.getUser().getUsername());
        // Status 1 on the first third-party entry shows that the WeChat is now bound to the user.
        assertEquals("1", UserManager.INSTANCE.getUser().getThirdlist().get(0).getStatus());
        started(MainActivity.class);
        assertTrue(landing.isFinishing());
    }

    /** A phone not yet registered reveals the password row; the new account is made, bound and logged in. */
    @Test
    public void newWeChatUserCompletesProfileWithNewPhone() {
        WXLoginActivity landing = screens.launch(WXLoginActivity.class);
        CompletedInformationActivity form = weChatLoginOfNewWeChatUser(landing);
        // The password row stays hidden until the entered phone turns out to be unregistered.
        assertEquals(View.GONE, form.findViewById(R.id.layout_newPwd).getVisibility());

        requestCode(form, "13912345678");
        waitFor(() -> form.findViewById(R.id.layout_newPwd).getVisibility() == View.VISIBLE);
        type(form, R.id.activity_login_pwd, "abc123");
        click(form, R.id.commit);

        waitFor(() -> UserManager.INSTANCE.isLogin());
        assertEquals("13912345678", UserManager.INSTANCE.getUser().getPhone());
        assertEquals("信息完善成功", toast());
        assertTrue(form.isFinishing());
        started(MainActivity.class);
        assertTrue(landing.isFinishing());
    }

    @Test
    public void agreementGatesRegisterAndWeChatButNotPasswordLogin() {
        WXLoginActivity landing = screens.launch(WXLoginActivity.class);
        click(landing, R.id.thirdly_login);
        assertEquals("请先阅读并同意相关政策协议", toast());
        click(landing, R.id.activity_login_register);
        assertEquals("请先阅读并同意相关政策协议", toast());
        // Neither gated click may start any screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        click(landing, R.id.login_login_btn);
        // Password login is not gated, so it opens LoginActivity with the agreement still
        // unticked.
        assertTrue(isNext(com.dorvalix.postgraduatestudent.activity.account.LoginActivity.class));
    }

    /** A WeChat that a logged-in user bound in Settings logs straight in, without the profile form. */
    @Test
    public void boundWeChatLogsStraightIn() throws Exception {
        BackendRule.loginSeededUser();
        // Binds this WeChat to the seeded user. Waiting for status 1 ensures the bind is done
        // before the local session is dropped.
        WXManager.INSTANCE.tryToBind(RuntimeEnvironment.getApplication());
        screens.follow(WXEntryActivity.class);
        waitFor(() -> "1".equals(UserManager.INSTANCE.getUser().getThirdlist().get(0).getStatus()));
        // Clearing user and token only locally logs out without unbinding, so the WeChat is still
        // bound when it is used to log in.
        UserManager.INSTANCE.setUser(null);
        UserManager.INSTANCE.setToken(null);

        WXLoginActivity landing = screens.launch(WXLoginActivity.class);
        click(landing, R.id.cbAgree);
        click(landing, R.id.thirdly_login);
        screens.follow(WXEntryActivity.class);
        waitFor(() -> UserManager.INSTANCE.isLogin());
        assertEquals(PHONE, UserManager.INSTANCE.getUser().getPhone());
        assertEquals("微信登录成功", toast());
        started(MainActivity.class);
        // The login goes straight to Main: the profile form is not the next screen.
        assertFalse(isNext(CompletedInformationActivity.class));
    }

    @Test
    public void profileFormChecks() {
        CompletedInformationActivity form = weChatLoginOfNewWeChatUser(screens.launch(WXLoginActivity.class));
        // Commit is disabled while the form is empty.
        assertFalse(form.findViewById(R.id.commit).isEnabled());
        click(form, R.id.get_code);
        // An empty phone and then a five-digit one are both stopped before any code is requested.
        assertEquals("请输入手机号", toast());
        type(form, R.id.phone_num, "12345");
        click(form, R.id.get_code);
        assertEquals("请输入正确手机号", toast());

        ((com.dorvalix.postgraduatestudent.view.SinglineClearEditText) form.findViewById(R.id.phone_num)).clear();
        requestCode(form, "13912345678");
        waitFor(() -> form.findViewById(R.id.layout_newPwd).getVisibility() == View.VISIBLE);
        // Five characters fail the rule of six or more.
        type(form, R.id.activity_login_pwd, "12345");
        click(form, R.id.commit);
        assertEquals("请输入6位以上密码", toast());

        // One more password character gets past the length check, so the commit reaches the code
        // check; the code field is emptied before a code is typed.
        type(form, R.id.activity_login_pwd, "6");
        ((com.dorvalix.postgraduatestudent.view.SinglineClearEditText) form.findViewById(R.id.code)).clear();
        // Picks a code the backend did not send: 111111 if the sent code was 000000, otherwise
        // 000000, so the commit must fail with a wrong-code toast and no login.
        type(form, R.id.code, "000000".equals(server.backend.lastSmsCode("13912345678")) ? "111111" : "000000");
        click(form, R.id.commit);
        // The code check answers asynchronously, so the toast is polled.
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(UserManager.INSTANCE.isLogin());
    }
}
