/*
 * Tests the union-enrolment screen reached from the detail of s4 with the seeded user: linking
 * subjects, the bar totals, the cart panel, and buying linked or alone. openUnion opens it through
 * the buy button and returns once the list holds its eight rows. row scrolls a position into view
 * before reading it, and bar reads texts from the bar holding the cart icon. Both tests pay with
 * Alipay, which answers unpaid, then read the current order from the backend to check which
 * subjects it holds. Screens.reset clears the current order and the Alipay answer before and after
 * each test.
 */
package com.dorvalix.postgraduatestudent.purchase;

import static com.dorvalix.postgraduatestudent.purchase.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.common.AliPayActivity;
import com.dorvalix.postgraduatestudent.activity.subjectinfo.LianbaoActivity;
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectInfoActivity;
import com.dorvalix.postgraduatestudent.modules.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Union enrolment: the politics course (s4) with linked English (s3, owned), maths (s1, owned) and 408 (s5). */
@RunWith(RobolectricTestRunner.class)
public class LianbaoActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Before
    @After
    public void reset() {
        Screens.reset();
    }

    private static LianbaoActivity openUnion() throws Exception {
        BackendRule.loginSeededUser();
        SubjectInfoActivity info = SubjectInfoActivityTest.openSubject("s4");
        info.findViewById(R.id.btnBuy).performClick();
        LianbaoActivity a = Screens.follow(info, LianbaoActivity.class);
        // Eight rows: head, middle, and a header plus one subject for each of the three linked
        // groups.
        BackendRule.waitFor(() -> a.<RecyclerView>findViewById(R.id.mRecyclerView).getAdapter().getItemCount() == 8);
        return a;
    }

    /** The row at an adapter position: 0 head, 1 middle, then 英语, s3, 数学, s1, 专业课, s5. */
    private static View row(LianbaoActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.mRecyclerView);
        // Scrolling first is needed because a row out of view has no view holder, and
        // findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        BackendRule.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String bar(LianbaoActivity a, int id) {
        // The bar is taken as the parent of the cart icon, so its count, price and discount views
        // are looked up within it rather than in the whole screen.
        View bar = (View) a.findViewById(R.id.ivShoppingcar).getParent();
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    @Test
    public void linkedSubjectsGetTheFullReductionAndAreOrderedTogether() throws Exception {
        LianbaoActivity a = openUnion();
        row(a, 0).findViewById(R.id.ivGurchaseNotes).performClick();
        assertEquals("- 购买须知 -", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPointTitle)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("参与联报活动，最高立减¥400.0", text(a, R.id.tvMaxDiscount));
        // Row 3 is s3, already owned, so its check box is disabled.
        assertFalse(row(a, 3).findViewById(R.id.ivCheck).isEnabled());

        // Row 7 is s5; checking it links it with the main subject, which the bar shows as a count
        // of 2, a total of 3060.00 and 200.0 off.
        row(a, 7).findViewById(R.id.ivCheck).performClick();
        assertEquals("2", bar(a, R.id.tvCount));
        assertEquals("3060.00", bar(a, R.id.tvPrice));
        assertEquals("已减200.0", bar(a, R.id.tvDiscount));
        a.findViewById(R.id.ivShoppingcar).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.clMultipleView).getVisibility());
        // The open cart panel lists one selected entry, the linked s5.
        assertEquals(1, a.<android.view.ViewGroup>findViewById(R.id.llSelected).getChildCount());

        a.findViewById(R.id.btnBuy).performClick();
        BuyTest.pay(a, R.id.ll_aliPay, AliPayActivity.class);
        Screens.waitToast("支付失败");
        String order = BuyTest.orderInfo(UserManager.INSTANCE.getCurrentOrderId());
        assertTrue(order.contains("408计算机专业课精讲") && order.contains("2025考研政治全程班"));
        // The order records the same reduction of 200 that the bar showed.
        assertTrue(order.contains("\"discountamount\":200"));
    }

    /** Unlinking again brings the single-buy price back to the main subject's, which is then bought alone. */
    @Test
    public void buyingTheMainSubjectAloneAfterUnlinking() throws Exception {
        LianbaoActivity a = openUnion();
        row(a, 7).findViewById(R.id.ivCheck).performClick();
        // While s5 is linked, the single-buy price shows the linked total, 3060.00.
        assertEquals("¥3060.00", text(a, R.id.tvOnlyprice));
        // Removing the only selected entry unlinks s5: the count drops back to 1 and the
        // single-buy price to the main subject's 1280.0.
        a.<android.view.ViewGroup>findViewById(R.id.llSelected).getChildAt(0).findViewById(R.id.ivRemove).performClick();
        assertEquals("1", bar(a, R.id.tvCount));

        a.findViewById(R.id.ivShoppingcar).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.flOnlyBuy).getVisibility());
        assertEquals("¥1280.0", text(a, R.id.tvOnlyprice));
        a.findViewById(R.id.btnOnlybuy).performClick();
        BuyTest.pay(a, R.id.ll_aliPay, AliPayActivity.class);
        Screens.waitToast("支付失败");
        String order = BuyTest.orderInfo(UserManager.INSTANCE.getCurrentOrderId());
        // Bought alone, the order holds the main subject and not the unlinked 408 course.
        assertTrue(order.contains("2025考研政治全程班") && !order.contains("408计算机专业课精讲"));
    }
}
