package com.dorvalix.postgraduatestudent.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import com.alipay.sdk.app.AlipayAnswer;
import com.dorvalix.postgraduatestudent.BackendRule;
import com.dorvalix.postgraduatestudent.modules.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test helper for the purchase tests: follow started screens, read texts, reset what outlives a test. */
final class Screens {
    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Builds the screen that the intent names, asserting that it is the expected one. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertNotNull("no screen was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A plain screen to start the app's screens from, as their companions start them. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Follows the next screen that the activity started. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return open(cls, shadowOf(from).getNextStartedActivity());
    }

    /** Follows the next screen started on the application (a companion startActivity with the app). */
    static <T extends Activity> T followApp(Class<T> cls) {
        return open(cls, shadowOf(app()).getNextStartedActivity());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitToast(String text) {
        BackendRule.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Alipay back to unpaid, no current order, and no screen of an earlier test left on the event bus. */
    static void reset() {
        AlipayAnswer.unpaid();
        UserManager.INSTANCE.setCurrentOrderId(null);
        try {
            Field f = EventBus.class.getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            for (Object s : new ArrayList<>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
                EventBus.getDefault().unregister(s);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
