/*
 * Tests the coupon list for the seeded user. Both coupons are listed with their names. The expired
 * one has a disabled button with its expired label. Using the valid one opens the subject list
 * with a title and type. The screen is started through its companion from a plain host screen and
 * followed from that host.
 */
package com.dorvalix.postgraduatestudent.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.coupon.CouponActivity;
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Coupons: the seeded user holds cp1 (valid) and cp3 (expired yesterday). */
@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void couponsListedAndAValidOneLeadsToTheSubjectList() throws Exception {
        BackendRule.loginSeededUser();
        Activity host = Screens.host();
        CouponActivity.Companion.startActivity(host);
        CouponActivity a = Screens.follow(host, CouponActivity.class);
        RecyclerView list = a.findViewById(R.id.mRecyclerView);
        // Both the adapter count and the laid-out child count must be two, so both view holders
        // exist before they are read by position.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        View valid = list.findViewHolderForAdapterPosition(0).itemView, expired = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("满1000减100", text(valid, R.id.tvName));
        assertEquals("新人券", text(expired, R.id.tvName));
        assertEquals("已过期", text(expired, R.id.btnUse));
        assertFalse(expired.findViewById(R.id.btnUse).isEnabled());

        assertEquals("立即使用", text(valid, R.id.btnUse));
        valid.findViewById(R.id.btnUse).performClick();
        // The intent that the valid coupon's button started is consumed and checked for the
        // subject list's class and its title and type extras.
        Intent subjects = shadowOf(a).getNextStartedActivity();
        assertEquals(SubjectListActivity.class.getName(), subjects.getComponent().getClassName());
        assertEquals("考研系统课", subjects.getStringExtra("title"));
        assertEquals("system", subjects.getStringExtra("type"));
    }
}
