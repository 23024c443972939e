/*
 * Tests the address list screen against the test backend, both on its own and with an order to
 * attach an address to. open logs in the seeded user, starts AddressActivity from a plain host
 * screen with an order id and builds it from the started intent. row reads a list row once the
 * adapter count matches, and fill completes the AddressInfoActivity form that the list started.
 * Screens.reset runs before and after each test, so one test's current order id and event-bus
 * subscribers do not reach the next. The seeded user starts with one address, at row 0.
 */
package com.dorvalix.postgraduatestudent.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.YAApplication;
import com.dorvalix.postgraduatestudent.activity.address.AddressActivity;
import com.dorvalix.postgraduatestudent.activity.address.AddressInfoActivity;
import com.dorvalix.postgraduatestudent.modules.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Addresses: manage them, and choose one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Before
    @After
    public void reset() throws Exception {
        Screens.reset();
    }

    private static ActivityController<AddressActivity> open(String orderId) throws Exception {
        BackendRule.loginSeededUser();
        Activity host = Screens.host();
        // Building from the intent that the companion started carries the order id into the
        // screen; an empty id is the case without an order.
        AddressActivity.Companion.startActivity(host, orderId);
        return Robolectric.buildActivity(AddressActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    private static View row(AddressActivity a, int position, int rows) {
        RecyclerView list = a.findViewById(R.id.mRecyclerView);
        // findViewHolderForAdapterPosition returns null until the row is laid out, so a matching
        // item count alone is not enough.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Fills the address form now open and confirms it; the list screen then comes back to the front. */
    private static void fill(ActivityController<AddressActivity> list, String name, String phone, String address) {
        AddressInfoActivity form = Screens.follow(list.get(), AddressInfoActivity.class);
        ((EditText) form.findViewById(R.id.etName)).setText(name);
        ((EditText) form.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) form.findViewById(R.id.etAddress)).setText(address);
        form.findViewById(R.id.btnConfirm).performClick();
        BackendRule.waitFor(form::isFinishing);
        // Pausing and resuming the list brings it back to the front as after the form closes; the
        // row checks that follow expect the new address to be listed after this resume.
        list.pause().resume();
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void addEditAndDeleteWithConfirm() throws Exception {
        ActivityController<AddressActivity> c = open("");
        AddressActivity a = c.get();
        assertEquals("小明", name(row(a, 0, 1)));
        // Without an order the select button is hidden; the second test checks that it shows when
        // there is one.
        assertEquals(View.GONE, row(a, 0, 1).findViewById(R.id.btnSelected).getVisibility());

        a.findViewById(R.id.btnAddAddress).performClick();
        fill(c, "小红", "13900139000", "上海市徐汇区漕溪北路2号");
        assertEquals("小红", name(row(a, 1, 2)));

        // The edit icon opens the form filled with the row's data, which the phone check confirms
        // before the name is changed.
        row(a, 1, 2).findViewById(R.id.ivEdit).performClick();
        AddressInfoActivity form = Screens.follow(a, AddressInfoActivity.class);
        assertEquals("13900139000", ((EditText) form.findViewById(R.id.etPhone)).getText().toString());
        ((EditText) form.findViewById(R.id.etName)).setText("小红同学");
        form.findViewById(R.id.btnConfirm).performClick();
        BackendRule.waitFor(form::isFinishing);
        c.pause().resume();
        // The name is checked repeatedly rather than once, since the edited name appears only
        // after the list refreshes on resume.
        BackendRule.waitFor(() -> name(row(a, 1, 2)).equals("小红同学"));

        row(a, 1, 2).findViewById(R.id.ivDel).performClick();
        // Deleting asks first: the dialog title is checked, and only the confirm click removes the
        // row, leaving the seeded address as the single row.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除？", ((TextView) confirm.findViewById(R.id.tvAlertTitle)).getText().toString());
        confirm.findViewById(R.id.btnConfirm).performClick();
        assertEquals("小明", name(row(a, 0, 1)));
    }

    /**
     * With an order and no address yet, the form opens by itself, once: backing out of it stays on the list. The new
     * address is then chosen for the order.
     */
    @Test
    public void withAnOrderTheChosenAddressIsSentForIt() throws Exception {
        BackendRule.loginSeededUser();
        // Deleting the seeded address a1 through the request API leaves the user with none, the
        // case where the list opens the form by itself; reading the body completes the call.
        YAApplication.getInstances().getRequest().deladdress("a1").execute().body().string();
        // The current order id is set as well as passed to the screen; after the address is
        // submitted it is expected to be cleared to an empty string.
        UserManager.INSTANCE.setCurrentOrderId("o3");
        ActivityController<AddressActivity> c = open("o3");
        // peek leaves the intent queued, so Screens.follow can consume it next.
        BackendRule.waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        Screens.follow(c.get(), AddressInfoActivity.class).finish();
        c.pause().resume();
        BackendRule.settle();
        // After the form that opened by itself is backed out of and the list resumes, no further
        // screen may have been started: the form opens only once.
        assertNull(shadowOf(c.get()).peekNextStartedActivity());
        c.get().findViewById(R.id.btnAddAddress).performClick();
        fill(c, "小红", "13900139000", "上海市徐汇区漕溪北路2号");

        View row = row(c.get(), 0, 1);
        // With an order the select button shows; clicking it submits the address for o3, shows the
        // success toast and finishes the list.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnSelected).getVisibility());
        row.findViewById(R.id.btnSelected).performClick();
        Screens.waitToast("提交成功");
        assertTrue(c.get().isFinishing());
        assertEquals("", UserManager.INSTANCE.getCurrentOrderId());
        // The order's info from the backend now holds the new address, which shows it was sent for
        // o3.
        assertTrue(BuyTest.orderInfo("o3").contains("上海市徐汇区漕溪北路2号"));
    }
}
