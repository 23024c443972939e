package com.dorvalix.postgraduatestudent.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.view.SinglineClearEditText;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper for the account tests: starts screens as the system starts them, follows the screens the app starts,
 * types as a user types, and closes every screen after the test (so no screen of one test hears another's events).
 */
public class Screens extends ExternalResource {
    private final List<ActivityController<?>> open = new ArrayList<>();

    @Override
    protected void before() {
        UserManager.INSTANCE.setUser(null);
        UserManager.INSTANCE.setToken(null);
        V2TIMManager.getInstance().logout(null);
    }

    @Override
    protected void after() {
        for (int i = open.size() - 1; i >= 0; i--) {
            try {
                open.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        open.add(c);
        return c.get();
    }

    /** Brings a screen back to the front, as when the screen above it closes. */
    public void returnTo(Activity a) {
        for (ActivityController<?> c : open) if (c.get() == a) c.pause().stop().restart().start().resume();
    }

    /** Starts the screen that the app last asked for, which must be of the given class. */
    public <T extends Activity> T follow(Class<T> cls) {
        return launch(cls, started(cls));
    }

    /** Waits for network answers until the app asks for a screen of the given class, then starts it. */
    public <T extends Activity> T await(Class<T> cls) {
        BackendRule.waitFor(() -> isNext(cls));
        return follow(cls);
    }

    public static boolean isNext(Class<?> cls) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
    }

    /** The latest intent that started a screen of the given class; later ones are passed over. */
    public static Intent started(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        fail(cls.getSimpleName() + " was not started");
        return null;
    }

    public static void type(Activity a, int fieldId, String text) {
        Object v = a.findViewById(fieldId);
        type(v instanceof SinglineClearEditText ? ((SinglineClearEditText) v).getEditText() : (EditText) v, text);
    }

    /** Types one character after the other into the field, as a keyboard does. */
    public static void type(EditText e, String text) {
        e.requestFocus();
        for (char ch : text.toCharArray()) e.append(String.valueOf(ch));
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
