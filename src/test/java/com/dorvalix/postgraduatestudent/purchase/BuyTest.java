/*
 * Tests buying subjects from the subject detail screen against the test backend, with the seeded
 * user logged in before each test. pay is shared with the other purchase tests. It picks a payment
 * option in the dialog, presses pay and builds the screen the dialog started. orderInfo fetches an
 * order's raw body from the backend, so orders can be checked by their contents. Alipay answers
 * unpaid unless a test calls AlipayAnswer.paid, and Screens.reset restores that before and after
 * each test.
 */
package com.dorvalix.postgraduatestudent.purchase;

import static com.dorvalix.postgraduatestudent.purchase.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.AlipayAnswer;
import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.YAApplication;
import com.dorvalix.postgraduatestudent.activity.address.AddressActivity;
import com.dorvalix.postgraduatestudent.activity.common.AliPayActivity;
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectInfoActivity;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Buying a paid subject, and enrolling in a free one. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Before
    public void login() throws Exception {
        BackendRule.loginSeededUser();
    }

    @Before
    @After
    public void reset() {
        Screens.reset();
    }

    /** Chooses a way in the payment dialog now showing, pays, and follows the screen that answers. */
    static <T extends Activity> T pay(Activity from, int way, Class<T> answer) {
        // The dialog must exist and be showing before its buttons are clicked.
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog payment = ShadowDialog.getLatestDialog();
        // way is the id of the payment option view, R.id.ll_aliPay or R.id.ll_wxPay in these
        // tests.
        payment.findViewById(way).performClick();
        payment.findViewById(R.id.btnPay).performClick();
        // peek keeps the started intent queued, so follow can consume it and check its class
        // against answer.
        BackendRule.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Screens.follow(from, answer);
    }

    public static String orderInfo(String id) throws Exception {
        // Returns the raw body text; callers check it with contains, so only the fragments they
        // look for matter.
        return YAApplication.getInstances().getRequest().orderinfo(id).execute().body().string();
    }

    @Test
    public void buyingAPaidSubjectWithAlipayIsAnsweredUnpaid() {
        SubjectInfoActivity a = SubjectInfoActivityTest.openSubject("s2");
        a.findViewById(R.id.btnBuy).performClick();
        AliPayActivity alipay = pay(a, R.id.ll_aliPay, AliPayActivity.class);
        Screens.waitToast("支付失败");
        // An unpaid answer finishes the payment screen, leaves the buy button as before and starts
        // nothing more, so no address page opens.
        assertTrue(alipay.isFinishing());
        assertEquals("立即购买", text(a, R.id.btnBuy));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wechatPayIsAnsweredUnpaidToo() {
        SubjectInfoActivity a = SubjectInfoActivityTest.openSubject("s2");
        a.findViewById(R.id.btnBuy).performClick();
        WXPayEntryActivity wx = pay(a, R.id.ll_wxPay, WXPayEntryActivity.class);
        Screens.waitToast("支付失败");
        assertTrue(wx.isFinishing());
        assertEquals("立即购买", text(a, R.id.btnBuy));
    }

    @Test
    public void alipayAnsweredPaidMarksBoughtAndOpensTheAddressPageForTheOrder() throws Exception {
        // Set before the purchase so the payment screen already answers paid.
        AlipayAnswer.paid();
        SubjectInfoActivity a = SubjectInfoActivityTest.openSubject("s2");
        a.findViewById(R.id.btnBuy).performClick();
        pay(a, R.id.ll_aliPay, AliPayActivity.class);
        Screens.waitToast("支付成功");
        assertEquals("已购买", text(a, R.id.btnBuy));
        assertFalse(a.findViewById(R.id.btnBuy).isEnabled());
        // The next started screen is the address page, and its id extra is the new order, whose
        // info names the subject bought.
        Intent address = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), address.getComponent().getClassName());
        assertTrue(orderInfo(address.getStringExtra("id")).contains("2025考研数学强化班"));
    }

    @Test
    public void freeSubjectIsEnrolledWithoutPaymentAndTheAddressPageGetsItsOrder() throws Exception {
        // A current order id set beforehand must not reach the address page: the page's id extra
        // is checked below to be an order for s10, not the unpaid o3.
        UserManager.INSTANCE.setCurrentOrderId("o3");
        SubjectInfoActivity a = SubjectInfoActivityTest.openSubject("s10");
        assertEquals("免费", text(a, R.id.tvSellPrice));
        // A free subject shows its free price label and hides textView123.
        assertEquals(View.GONE, a.findViewById(R.id.textView123).getVisibility());
        a.findViewById(R.id.btnBuy).performClick();
        BackendRule.waitFor(() -> text(a, R.id.btnBuy).equals("已购买"));
        // No payment dialog is showing, so enrolling took no payment step.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AddressActivity page = Screens.follow(a, AddressActivity.class);
        String order = page.getIntent().getStringExtra("id");
        assertTrue(orderInfo(order).contains("考研英语阅读公开课"));
    }
}
