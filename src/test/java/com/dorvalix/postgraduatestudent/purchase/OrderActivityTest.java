/*
 * Tests the order list and order detail screens for the seeded user against the test backend. It
 * covers row statuses and buttons, paying and cancelling, paging with a failed load-more, a
 * countdown that must stop with its screen, and the address page after a paid order. open logs in,
 * starts OrderActivity from a plain host and follows it. row waits for the expected item count,
 * scrolls to the position and returns the bound row. Each payment goes through BuyTest.pay with
 * Alipay, which answers unpaid unless a test sets it paid; Screens.reset restores that around each
 * test.
 */
package com.dorvalix.postgraduatestudent.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.AlipayAnswer;
import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.YAApplication;
import com.dorvalix.postgraduatestudent.activity.address.AddressActivity;
import com.dorvalix.postgraduatestudent.activity.common.AliPayActivity;
import com.dorvalix.postgraduatestudent.activity.order.OrderActivity;
import com.dorvalix.postgraduatestudent.activity.order.OrderDetailActivity;
import com.dorvalix.postgraduatestudent.modules.OrderRequest;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Orders: the seeded user has o3 (unpaid, s6) and the paid o2 and o1, newest first. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Before
    @After
    public void reset() {
        Screens.reset();
    }

    private static OrderActivity open() throws Exception {
        BackendRule.loginSeededUser();
        Activity host = Screens.host();
        OrderActivity.Companion.startActivity(host);
        return Screens.follow(host, OrderActivity.class);
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.mRecyclerView);
    }

    private static View row(Activity a, int position, int rows) {
        // The count is awaited first, so the scroll targets a position the adapter already holds.
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == rows);
        list(a).scrollToPosition(position);
        BackendRule.waitFor(() -> list(a).findViewHolderForAdapterPosition(position) != null);
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidOrderShowsItsDetailIsPaidUnpaidAndIsCancelled() throws Exception {
        OrderActivity a = open();
        // Row 0 is the unpaid o3 with a cancel button; row 1 is a paid order with the other
        // button.
        View unpaid = row(a, 0, 3);
        assertEquals("待付款", text(unpaid, R.id.tvPayStatus));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btnCancel).getVisibility());
        assertEquals("已支付", text(row(a, 1, 3), R.id.tvPayStatus));
        assertEquals(View.VISIBLE, row(a, 1, 3).findViewById(R.id.btnOther).getVisibility());

        unpaid.performClick();
        OrderDetailActivity detail = Screens.follow(a, OrderDetailActivity.class);
        // The amount is awaited because the detail fills in after loading; the other fields are
        // read once it shows.
        BackendRule.waitFor(() -> Screens.text(detail, R.id.tvAmount).equals("¥299.0"));
        assertEquals("待付款", Screens.text(detail, R.id.tvPayStatus));
        assertEquals("考研英语词汇速记", Screens.text(detail, R.id.tvName));
        assertEquals("¥299.0", Screens.text(detail, R.id.tvPrice));
        // A second of idle lets the countdown write its first text into tvDesc.
        BackendRule.idle(1000);
        assertTrue(Screens.text(detail, R.id.tvDesc).startsWith("请在"));
        detail.findViewById(R.id.btnPay).performClick();
        // Paying from the detail with an unpaid answer leaves o3 unpaid, so it is still row 0 with
        // its cancel button.
        BuyTest.pay(detail, R.id.ll_aliPay, AliPayActivity.class);
        Screens.waitToast("支付失败");

        row(a, 0, 3).findViewById(R.id.btnCancel).performClick();
        // Cancelling removes the row: three rows become two, and a paid order moves to row 0.
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 2);
        assertEquals("已支付", text(row(a, 0, 2), R.id.tvPayStatus));
    }

    /** Nine orders come in two pages (a failed load-more asks for its page again); two cancels sent before either answer remove their own rows. */
    @Test
    public void secondPageLoadsAndCancelsRemoveTheirOwnRows() throws Exception {
        BackendRule.loginSeededUser();
        // Six more orders on top of the seeded three make nine, while the first page shows six.
        for (String s : new String[]{"s2", "s4", "s5", "s6", "s7", "s8"}) {
            YAApplication.getInstances().getRequest().addOrderSubject(new OrderRequest(s, new ArrayList<>())).execute().body().string();
        }
        OrderActivity a = open();
        row(a, 0, 6);
        // The next order/list call fails, so the first load-more gets an error and the second must
        // ask for the same page again; row(a, 8, 9) then sees all nine.
        server.backend.failNext("order/list");
        a.onLoadMore(a.<SmartRefreshLayout>findViewById(R.id.mRefreshLayout));
        BackendRule.settle();
        a.onLoadMore(a.<SmartRefreshLayout>findViewById(R.id.mRefreshLayout));
        row(a, 8, 9);

        // Both cancels are clicked before either answer arrives; the newest orders, for s8 and s7,
        // are removed, and the ones for s6 and s5 move up to rows 0 and 1, so each answer removed
        // its own row.
        row(a, 0, 9).findViewById(R.id.btnCancel).performClick();
        row(a, 1, 9).findViewById(R.id.btnCancel).performClick();
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 7);
        assertEquals("考研英语词汇速记", text(row(a, 0, 7), R.id.tvName));
        assertEquals("408计算机专业课精讲", text(row(a, 1, 7), R.id.tvName));
    }

    /** Leaving the list stops the unpaid order's countdown, which wrote into the closed screen's row. */
    @Test
    public void leavingTheListStopsTheUnpaidCountdown() throws Exception {
        BackendRule.loginSeededUser();
        // Built directly instead of through open, so the controller can later take the screen
        // through pause, stop and destroy.
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class).setup();
        TextView desc = row(screen.get(), 0, 3).findViewById(R.id.tvDesc);
        BackendRule.idle(1000);
        assertTrue(desc.getText().toString().startsWith("请在"));
        screen.pause().stop().destroy();
        String shown = desc.getText().toString();
        // The text kept after destroy must stay the same over three more seconds of idle, which
        // holds only if the countdown stopped with the screen.
        BackendRule.idle(3000);
        assertEquals(shown, desc.getText().toString());
    }

    /** After a payment from the list (Alipay answered paid by the test) the list reloads and the address page opens. */
    @Test
    public void paidFromTheListOpensTheAddressPageForThatOrder() throws Exception {
        // Set before opening, so the payment screen already answers paid.
        AlipayAnswer.paid();
        OrderActivity a = open();
        row(a, 0, 3).findViewById(R.id.btnPay).performClick();
        BuyTest.pay(a, R.id.ll_aliPay, AliPayActivity.class);
        Screens.waitToast("支付成功");
        Intent address = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), address.getComponent().getClassName());
        // The address page gets the id of the order paid from row 0, o3.
        assertEquals("o3", address.getStringExtra("id"));
    }
}
