/*
 * Robolectric tests that drive the Settings screens to change a logged-in user's password, email
 * and phone against the backend supplied by BackendRule. Each test puts the seeded user into
 * UserManager, launches a screen, and then uses Screens to start each screen the app asks for.
 * Form checks are read from toasts that appear at once. Server results are awaited with waitFor
 * and then checked by calling the app's request interface directly. Screens clears the stored user
 * and token before each test and destroys every screen it launched afterwards.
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

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.YAApplication;
import com.dorvalix.postgraduatestudent.activity.account.EEmailActivity;
import com.dorvalix.postgraduatestudent.activity.account.ForgetPwdActivity;
import com.dorvalix.postgraduatestudent.activity.account.LoginActivity;
import com.dorvalix.postgraduatestudent.activity.account.MolificationAccountActivity;
import com.dorvalix.postgraduatestudent.activity.account.MolificationPasswordActivity;
import com.dorvalix.postgraduatestudent.activity.setting.SettingActivity;
import com.dorvalix.postgraduatestudent.modules.UserManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Changing phone, password and email from Settings. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAccountTest {
    /**
     * Supplies the backend the app's requests reach, together with waitFor and the SMS codes that
     * backend sends.
     */
    @Rule public BackendRule server = new BackendRule();
    @Rule public Screens screens = new Screens();

    /**
     * The seeded user must be stored before launch, so the settings screen is created already
     * logged in.
     */
    private SettingActivity loggedInSettings() throws Exception {
        UserManager.INSTANCE.updateUserInfo(BackendRule.loginSeededUser());
        return screens.launch(SettingActivity.class);
    }

    /**
     * Calls the app's own request interface synchronously with execute() and parses the body as
     * JSON, so server state is checked without going through any screen.
     */
    private static JSONObject login(String phone, String pwd) throws Exception {
        return new JSONObject(YAApplication.getInstances().getRequest().login(phone, pwd).execute().body().string());
    }

    /**
     * Returns only the "data" object of the answer; it goes through the same request layer as the
     * app.
     */
    private static JSONObject userInfo() throws Exception {
        return new JSONObject(YAApplication.getInstances().getRequest().getUserInfo().execute().body().string()).getJSONObject("data");
    }

    /** Password, email and phone changed one after the other from Settings; the new phone and password log in. */
    @Test
    public void changePhonePasswordAndEmail() throws Exception {
        SettingActivity settings = loggedInSettings();

        // Clicking only queues the intent; follow takes that intent off the queue and starts the
        // screen from it.
        click(settings, R.id.modification_password_layout);
        MolificationPasswordActivity pwd = screens.follow(MolificationPasswordActivity.class);
        type(pwd, R.id.old_password, PASSWORD);
        type(pwd, R.id.new_password, "abc123");
        type(pwd, R.id.confirmation_password, "abc123");
        click(pwd, R.id.complete_password_confirmation);
        // The change is answered over the network, so the test waits for the screen to close
        // instead of asserting it straight away.
        waitFor(pwd::isFinishing);
        assertEquals("修改成功", toast());

        click(settings, R.id.e_email_layout);
        EEmailActivity email = screens.follow(EEmailActivity.class);
        type(email, R.id.e_email_num, "ming@example.org");
        click(email, R.id.confirmation_email);
        // The email screen is already finishing right after the tap, before the server's answer;
        // the success toast is only awaited after that.
        assertTrue(email.isFinishing());
        waitFor(() -> "邮箱更改成功".equals(toast()));
        // Confirms the new email reached the server, not just the screen.
        assertEquals("ming@example.org", userInfo().getString("email"));

        click(settings, R.id.change_account_layout);
        MolificationAccountActivity phone = screens.follow(MolificationAccountActivity.class);
        type(phone, R.id.new_account, "13912345678");
        click(phone, R.id.get_verification_code);
        // The code is taken from the test backend just below, so the test waits until the app
        // shows that it was sent.
        waitFor(() -> "验证码已发送，请注意查收".equals(toast()));
        type(phone, R.id.verification_account, server.backend.lastSmsCode("13912345678"));
        click(phone, R.id.confirm_button);
        // After the phone change the app asks for the login screen; await keeps pumping network
        // answers until that request is queued.
        LoginActivity login = screens.await(LoginActivity.class);
        assertTrue(phone.isFinishing());

        // The new phone with the new password logs in with code 200, while the old phone with the
        // old password now gets 1001. This proves both changes reached the server.
        assertEquals(200, login("13912345678", "abc123").getInt("code"));
        assertEquals(1001, login(PHONE, PASSWORD).getInt("code"));
    }

    @Test
    public void passwordFormChecks() throws Exception {
        // The settings screen only stores the user here; the password form is launched directly.
        loggedInSettings();
        MolificationPasswordActivity pwd = screens.launch(MolificationPasswordActivity.class);
        // Each toast is asserted without waiting, so these checks run before any request. They
        // come in a fixed order: old, new, confirmation, then the mismatch.
        click(pwd, R.id.complete_password_confirmation);
        assertEquals("旧密码为空", toast());
        type(pwd, R.id.old_password, "000000");
        click(pwd, R.id.complete_password_confirmation);
        assertEquals("新密码为空", toast());
        type(pwd, R.id.new_password, "abc123");
        click(pwd, R.id.complete_password_confirmation);
        assertEquals("确认密码为空", toast());
        type(pwd, R.id.confirmation_password, "abc124");
        click(pwd, R.id.complete_password_confirmation);
        assertEquals("新密码与确认密码不同", toast());

        ((com.dorvalix.postgraduatestudent.view.SinglineClearEditText) pwd.findViewById(R.id.confirmation_password)).clear();
        // Type appends, so the wrong confirmation was cleared first. The passwords now match and
        // the form is sent with the old password 000000 typed earlier.
        type(pwd, R.id.confirmation_password, "abc123");
        click(pwd, R.id.complete_password_confirmation);
        // The refusal comes from the server, so the test waits for it, and the form stays open
        // afterwards.
        waitFor(() -> "修改失败".equals(toast()));
        assertFalse(pwd.isFinishing());

        click(pwd, R.id.activity_login_forget_pwd);
        // Started fails the test if no queued intent is for the forgotten-password screen.
        started(ForgetPwdActivity.class);
    }

    @Test
    public void phoneAndEmailFormChecks() throws Exception {
        loggedInSettings();
        MolificationAccountActivity phone = screens.launch(MolificationAccountActivity.class);
        // The empty phone field is caught locally, and the toast appears at once.
        click(phone, R.id.get_verification_code);
        assertEquals("电话号码不能为空", toast());
        // PHONE is the seeded user's own number, so asking for a code for it is refused as already
        // registered.
        type(phone, R.id.new_account, PHONE);
        click(phone, R.id.get_verification_code);
        assertEquals("此号码已注册过", toast());
        click(phone, R.id.confirm_button);
        assertEquals("电话号码或验证码不能为空", toast());
        // A made-up code with the registered number must not lead anywhere.
        type(phone, R.id.verification_account, "123456");
        click(phone, R.id.confirm_button);
        // isNext only peeks at the queue and does not wait, so this checks that no login screen
        // was asked for at this point.
        assertFalse(isNext(LoginActivity.class));

        EEmailActivity email = screens.launch(EEmailActivity.class);
        // A malformed address is refused locally, and the email screen stays open.
        type(email, R.id.e_email_num, "ming@");
        click(email, R.id.confirmation_email);
        assertEquals("邮箱有误", toast());
        assertFalse(email.isFinishing());
    }
}
