/*
 * Builds MainActivity, finds its HomeFragment among the support fragments, and waits until the
 * subject list, the category row, the banner and the choice ad have all loaded. One test checks
 * the counts and the first items, then empties the subject adapter and pulls to refresh to see the
 * feed reload from subject/indexlist. The other test taps the choice ad and every banner page and
 * collects the activities they start, each with its id extra.
 */
package com.dorvalix.postgraduatestudent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.MainActivity;
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectInfoActivity;
import com.dorvalix.postgraduatestudent.adapter.SubjectAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The home feed and its refresh; the choice ad and banner taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule
    public BackendRule server = new BackendRule();

    private static View loadedHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // home stays null if no HomeFragment is found, and the findViewById call below would then
        // throw.
        View home = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) home = f.getView();
        // Copying home into a variable that is never reassigned lets the lambda below capture it.
        View view = home;
        RecyclerView subjects = view.findViewById(R.id.subjectRecyclerView);
        RecyclerView types = view.findViewById(R.id.subjectTypeRecyclerView);
        // The four conditions must all hold together, so a test starts only after every home
        // request has been answered.
        BackendRule.waitFor(() -> subjects.getAdapter().getItemCount() > 0 && types.getAdapter().getItemCount() > 0
                && view.findViewById(R.id.bannerView).getVisibility() == View.VISIBLE
                && view.findViewById(R.id.ivChoicead).getVisibility() == View.VISIBLE);
        return view;
    }

    @Test
    public void feedShowsSystemSubjectsFirstAndRefreshes() {
        View home = loadedHome();
        RecyclerView subjects = home.findViewById(R.id.subjectRecyclerView);
        RecyclerView types = home.findViewById(R.id.subjectTypeRecyclerView);
        // The feed has 11 subjects and 6 categories. The names of the first subject and the first
        // category show that the system subjects come first.
        assertEquals(11, subjects.getAdapter().getItemCount());
        assertEquals(6, types.getAdapter().getItemCount());
        assertEquals("2025考研数学全程班", ((TextView) subjects.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("免费公开课", ((TextView) types.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        SmartRefreshLayout refresh = home.findViewById(R.id.mRefreshLayout);
        ((SubjectAdapter) subjects.getAdapter()).refreshData(new ArrayList<>());
        int loads = server.backend.calls("subject/indexlist");
        BackendRule.pull(subjects, false);
        BackendRule.waitFor(() -> server.backend.calls("subject/indexlist") == loads + 1
                && subjects.getAdapter().getItemCount() == 11 && refresh.getState() == RefreshState.None);
    }

    @Test
    public void adTapsOpenTheSubjectOrTheCourse() throws Exception {
        // The seeded user logs in before the home loads. The choice ad must then open
        // SubjectInfoActivity with id s3.
        BackendRule.loginSeededUser();
        Application app = RuntimeEnvironment.getApplication();
        View home = loadedHome();
        home.findViewById(R.id.ivChoicead).performClick();
        Intent choice = shadowOf(app).getNextStartedActivity();
        assertEquals(SubjectInfoActivity.class.getName(), choice.getComponent().getClassName());
        assertEquals("s3", choice.getStringExtra("id"));

        // The banner's first child holds the page views, and each page is clicked in turn.
        ViewGroup pages = (ViewGroup) ((ViewGroup) home.findViewById(R.id.bannerView)).getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) pages.getChildAt(i).performClick();
        Set<String> opened = new HashSet<>();
        BackendRule.waitFor(() -> {
            // Drains every started intent, skips any without a component, and keys each one by
            // short class name and id. The wait ends when there are as many distinct keys as
            // pages.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
                if (next.getComponent() != null) opened.add(next.getComponent().getShortClassName() + ":" + next.getStringExtra("id"));
            return opened.size() == pages.getChildCount();
        });
        // The expected targets are the subject pages for s1 and s9 and the live room c901. The
        // assertion message prints the whole set.
        assertTrue(opened.toString(), opened.contains(".activity.subjectinfo.SubjectInfoActivity:s1"));
        assertTrue(opened.toString(), opened.contains(".activity.subjectinfo.SubjectInfoActivity:s9"));
        assertTrue(opened.toString(), opened.contains(".activity.zhibo.ZhiboActivity:c901"));
    }
}
