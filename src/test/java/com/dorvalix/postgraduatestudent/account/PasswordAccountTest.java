/*
 * Robolectric tests of password login, registering with an SMS code and resetting a forgotten
 * password. Each starts from the WeChat landing screen or the form's own screen and checks both
 * the server paths and the local form checks. requestCode types a number, asks for a code, waits
 * for the countdown to start and then types the code the test backend sent. Toasts asserted
 * without waiting come from local checks. Those behind waitFor come from server answers.
 */
package com.dorvalix.postgraduatestudent.account;

import static com.dorvalix.postgraduatestudent.BackendRule.PASSWORD;
import static com.dorvalix.postgraduatestudent.BackendRule.PHONE;
import static com.dorvalix.postgraduatestudent.BackendRule.waitFor;
import static com.dorvalix.postgraduatestudent.account.Screens.click;
import static com.dorvalix.postgraduatestudent.account.Screens.isNext;
import static com.dorvalix.postgraduatestudent.account.Screens.started;
import static com.dorvalix.postgraduatestudent.account.Screens.toast;
import static com.dorvalix.postgraduatestudent.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.MainActivity;
import com.dorvalix.postgraduatestudent.activity.account.ForgetPwdActivity;
import com.dorvalix.postgraduatestudent.activity.account.LoginActivity;
import com.dorvalix.postgraduatestudent.activity.account.RegisterActivity;
import com.dorvalix.postgraduatestudent.activity.account.WXLoginActivity;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.utils.PreferencesStorageUtil;
import com.dorvalix.postgraduatestudent.view.SinglineClearEditText;
import com.dorvalix.postgraduatestudent.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Password login, registering and a forgotten password, each with its form's own checks. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAccountTest {
    @Rule public BackendRule server = new BackendRule();
    @Rule public Screens screens = new Screens();

    /**
     * Opens the landing screen, taps its login button, and starts the login screen the app then
     * asks for.
     */
    private LoginActivity loginFromLanding() {
        click(screens.launch(WXLoginActivity.class), R.id.login_login_btn);
        return screens.follow(LoginActivity.class);
    }

    private void logIn(LoginActivity login, String phone, String pwd) {
        type(login, R.id.activity_login_account, phone);
        type(login, R.id.activity_login_pwd, pwd);
        click(login, R.id.login_login_btn);
    }

    /**
     * The code button turns disabled only once the server accepted the number and the countdown
     * began. Only then is a code available from the backend to type into the shared code field.
     */
    private void requestCode(Activity form, int phoneId, String phone) {
        type(form, phoneId, phone);
        click(form, R.id.get_code);
        waitFor(() -> !form.findViewById(R.id.get_code).isEnabled());
        type(form, R.id.code, server.backend.lastSmsCode(phone));
    }

    /**
     * Assumes the field is a SinglineClearEditText; any other view fails the cast.
     */
    private static void clear(Activity a, int id) {
        ((SinglineClearEditText) a.findViewById(id)).clear();
    }

    /** Password login from the landing stores the user and opens Main. */
    @Test
    public void passwordLoginStoresUserAndOpensMain() {
        WXLoginActivity landing = screens.launch(WXLoginActivity.class);
        click(landing, R.id.login_login_btn);
        LoginActivity login = screens.follow(LoginActivity.class);
        logIn(login, PHONE, PASSWORD);

        // Login is answered over the network, so the test waits until the main screen is asked
        // for.
        waitFor(() -> isNext(MainActivity.class));
        assertTrue(UserManager.INSTANCE.isLogin());
        assertEquals("考研小明", UserManager.INSTANCE.getUser().getUsername());
        // The token is kept both on the user and in UserManager, and the two must match.
        assertEquals(UserManager.INSTANCE.getUser().getToken(), UserManager.INSTANCE.getToken());
        // Both the landing and the login screens close after a successful login.
        assertTrue(landing.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginFormChecks() {
        LoginActivity login = loginFromLanding();
        // With only a password typed, the login button stays disabled.
        type(login, R.id.activity_login_pwd, PASSWORD);
        assertFalse(login.findViewById(R.id.login_login_btn).isEnabled());
        // Twelve digits give one toast while typing, yet the button becomes enabled. Tapping it
        // then gives a second, differently worded toast.
        type(login, R.id.activity_login_account, "138001380001");
        assertEquals("手机号长度超过11位", toast());
        assertTrue(login.findViewById(R.id.login_login_btn).isEnabled());
        click(login, R.id.login_login_btn);
        assertEquals("手机号长度大于11位", toast());

        // Emptying the account field disables the button again.
        clear(login, R.id.activity_login_account);
        assertFalse(login.findViewById(R.id.login_login_btn).isEnabled());
        clear(login, R.id.activity_login_pwd);
        logIn(login, PHONE, "654321");
        // The wrong password is refused by the server, so the test waits for the toast; the user
        // stays logged out and the form stays open.
        waitFor(() -> "手机号或密码错误".equals(toast()));
        assertFalse(UserManager.INSTANCE.isLogin());
        assertFalse(login.isFinishing());
    }

    /** The login screen's WeChat button leads to the WeChat landing; eight taps on the title turn debug mode on. */
    @Test
    public void loginScreenWeChatButtonAndTitleTaps() {
        LoginActivity login = loginFromLanding();
        click(login, R.id.thirdly_login);
        started(WXLoginActivity.class);
        // Seven taps on the title leave debug mode off, and the eighth turns it on.
        for (int i = 0; i < 7; i++) click(login, R.id.base_title);
        assertFalse(PreferencesStorageUtil.INSTANCE.getDebugMode());
        click(login, R.id.base_title);
        assertTrue(PreferencesStorageUtil.INSTANCE.getDebugMode());
        assertEquals("开启调试模式", toast());
    }

    /** Registering with an SMS code, then logging in with the new account. */
    @Test
    public void registerWithSmsCodeThenLogIn() {
        WXLoginActivity landing = screens.launch(WXLoginActivity.class);
        // The agreement box is ticked before moving on to registering.
        click(landing, R.id.cbAgree);
        click(landing, R.id.activity_login_register);
        RegisterActivity reg = screens.follow(RegisterActivity.class);
        requestCode(reg, R.id.register_step_one_phone_num, "13912345678");
        // Right after the code is sent, the button shows the 60-second countdown text.
        assertEquals("60秒后重发", ((TextView) reg.findViewById(R.id.get_code)).getText().toString());
        type(reg, R.id.register_step_two_user_name, "新同学");
        type(reg, R.id.register_step_two_pwd, "abc123");
        click(reg, R.id.register_btn);

        // Registering leads to the login screen once the server answers; the new account then logs
        // in with its name stored.
        LoginActivity login = screens.await(LoginActivity.class);
        assertEquals("注册成功", toast());
        assertTrue(reg.isFinishing());
        logIn(login, "13912345678", "abc123");
        waitFor(() -> isNext(MainActivity.class));
        assertEquals("新同学", UserManager.INSTANCE.getUser().getUsername());
    }

    @Test
    public void registerFormChecks() {
        RegisterActivity reg = screens.launch(RegisterActivity.class);
        click(reg, R.id.get_code);
        assertEquals("手机号不能为空", toast());
        // Ten digits are refused as invalid when registering is tapped, before any request is
        // made.
        type(reg, R.id.register_step_one_phone_num, "1391234567");
        click(reg, R.id.register_btn);
        assertEquals("手机号不正确", toast());
        clear(reg, R.id.register_step_one_phone_num);
        // The seeded number is refused by the server, and the code button stays enabled because no
        // countdown started.
        type(reg, R.id.register_step_one_phone_num, PHONE);
        click(reg, R.id.get_code);
        waitFor(() -> "该手机号已注册".equals(toast()));
        assertTrue(reg.findViewById(R.id.get_code).isEnabled());

        clear(reg, R.id.register_step_one_phone_num);
        requestCode(reg, R.id.register_step_one_phone_num, "13912345678");
        // Idling 60 seconds lets the countdown run out, so the button is enabled again.
        BackendRule.idle(60_000);
        assertTrue(reg.findViewById(R.id.get_code).isEnabled());
        click(reg, R.id.register_btn);
        // Username and password are checked locally and in that order; a five-character password
        // then gets the six-character minimum toast.
        assertEquals("请输入用户名", toast());
        type(reg, R.id.register_step_two_user_name, "新同学");
        click(reg, R.id.register_btn);
        assertEquals("请输入密码", toast());
        type(reg, R.id.register_step_two_pwd, "abc12");
        click(reg, R.id.register_btn);
        waitFor(() -> "请设置至少六位密码".equals(toast()));
        assertFalse(reg.isFinishing());
    }

    /** A forgotten password reset with an SMS code; the new password logs in. */
    @Test
    public void forgottenPasswordResetWithSmsCode() {
        LoginActivity login = loginFromLanding();
        click(login, R.id.activity_login_forget_pwd);
        ForgetPwdActivity forget = screens.follow(ForgetPwdActivity.class);
        // Commit stays disabled at the start and even after the code is typed; it is tapped only
        // once a new password is entered.
        assertFalse(forget.findViewById(R.id.commit).isEnabled());
        requestCode(forget, R.id.phone_num, PHONE);
        assertFalse(forget.findViewById(R.id.commit).isEnabled());
        type(forget, R.id.activity_login_pwd, "654321");
        click(forget, R.id.commit);

        // The reset leads back to the login screen, where the new password logs the seeded user
        // in.
        LoginActivity again = screens.await(LoginActivity.class);
        assertEquals("修改成功", toast());
        logIn(again, PHONE, "654321");
        waitFor(() -> isNext(MainActivity.class));
        assertTrue(UserManager.INSTANCE.isLogin());
    }

    @Test
    public void forgottenPasswordChecks() {
        ForgetPwdActivity forget = screens.launch(ForgetPwdActivity.class);
        // The empty phone field is caught locally; an unknown number is refused by the server.
        click(forget, R.id.get_code);
        assertEquals("请输入手机号", toast());
        type(forget, R.id.phone_num, "13912345678");
        click(forget, R.id.get_code);
        waitFor(() -> "该手机号未注册".equals(toast()));

        clear(forget, R.id.phone_num);
        requestCode(forget, R.id.phone_num, PHONE);
        // A five-character password is refused, and no login screen is asked for.
        type(forget, R.id.activity_login_pwd, "65432");
        click(forget, R.id.commit);
        waitFor(() -> "请设置至少六位密码".equals(toast()));
        assertFalse(isNext(LoginActivity.class));
    }
}
