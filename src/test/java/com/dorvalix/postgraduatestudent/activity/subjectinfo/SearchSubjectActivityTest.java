/*
 * Drives SearchSubjectActivity under Robolectric against the BackendRule backend. Each test types
 * a key into the search field and fires the keyboard's search action, then checks the size of the
 * result list and whether the result panel or the history panel is shown.
 */
package com.dorvalix.postgraduatestudent.activity.subjectinfo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching subjects by key, page by page; an empty key starts no search. */
@RunWith(RobolectricTestRunner.class)
public class SearchSubjectActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Sets the key and then fires IME_ACTION_SEARCH on the field, the same action the keyboard's
     * search key sends, so the activity's editor handling runs with that text.
     */
    private static void search(SearchSubjectActivity activity, String key) {
        EditText input = activity.findViewById(R.id.etSearch);
        input.setText(key);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchPagesThroughTheResults() {
        SearchSubjectActivity activity = Robolectric.buildActivity(SearchSubjectActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        search(activity, "考研");
        // The first page holds 6 results. pull(list, true) asks for the next page, and the count
        // reaching 10 means 4 more were appended to the 6 rather than replacing them.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mRefreshLayout).getVisibility());
        BackendRule.pull(list, true);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void emptyKeyStartsNoSearch() {
        SearchSubjectActivity activity = Robolectric.buildActivity(SearchSubjectActivity.class).setup().get();
        // The key is only spaces. After 500 ms the result layout is still GONE and the history
        // panel is still shown, so a blank key is treated like an empty one.
        search(activity, "  ");
        BackendRule.idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.mRefreshLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llHistory).getVisibility());
    }
}
