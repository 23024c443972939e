package com.dorvalix.postgraduatestudent.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.BackendRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper for the study tests: rows of lists, texts on screen, the next started screen. */
final class StudyUi {
    private StudyUi() {
    }

    /** The laid-out row at the position, scrolled into view first. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        RecyclerView.ViewHolder holder = null;
        for (int i = 0; i < 20 && holder == null; i++) {
            BackendRule.idle(100);
            if (i > 0) {
                // a layout pass of the list itself, as the next frame would make it
                list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 1080), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 1920), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + list.getMeasuredHeight());
            }
            holder = list.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The first shown TextView under root whose text is the given one, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The intent the activity started last, checked to open the given screen. */
    static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The intent started through the application context (as the SDK stand-ins start screens). */
    static Intent startedByApp(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen of a started intent as the system would. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
