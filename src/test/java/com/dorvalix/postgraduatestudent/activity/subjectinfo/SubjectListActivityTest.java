/*
 * Opens SubjectListActivity the way a user reaches it. MainActivity loads its category row, one
 * entry is clicked, and the intent that click started is replayed into a new SubjectListActivity.
 * Entry 1 gives a paged list by type and entry 4 gives the list of a top category, and each is
 * checked through its adapter count.
 */
package com.dorvalix.postgraduatestudent.activity.subjectinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.MainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The subject list of a category row entry, by type or by top category, with paging and refresh. */
@RunWith(RobolectricTestRunner.class)
public class SubjectListActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private static SubjectListActivity openCategory(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView types = main.findViewById(R.id.subjectTypeRecyclerView);
        // The wait needs more items than the position, so the row holds the entry before the test
        // scrolls to it. The 100 ms idle lets the row lay out, because
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        BackendRule.waitFor(() -> types.getAdapter().getItemCount() > position);
        types.scrollToPosition(position);
        BackendRule.idle(100);
        types.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click starts the activity from MainActivity's context, so the intent is read from
        // the application shadow, not from the shadow of an activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SubjectListActivity.class, next).setup().get();
    }

    @Test
    public void typeListPagesThroughItsSubjects() {
        SubjectListActivity activity = openCategory(1);
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // Page one holds 6 subjects and a load-more pull adds 2, giving 8. Waiting for
        // RefreshState.None makes sure the footer has finished before the next pull. The refresh
        // pull then reloads page one, so the count falls back to 6.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 6);
        BackendRule.pull(list, true);
        SmartRefreshLayout refresh = activity.findViewById(R.id.mRefreshLayout);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 8 && refresh.getState() == RefreshState.None);
        BackendRule.pull(list, false);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 6 && refresh.getState() == RefreshState.None);
    }

    @Test
    public void topCategoryListsItsSubjects() {
        SubjectListActivity activity = openCategory(4);
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 4);
    }
}
