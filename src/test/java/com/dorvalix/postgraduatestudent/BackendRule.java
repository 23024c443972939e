package com.dorvalix.postgraduatestudent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.dorvalix.postgraduatestudent.modules.User;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.utils.GsonUtils;
import com.dorvalix.stubs.backend.Backend;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: the backend stand-in for one test, and waiting for the app's network answers. */
public class BackendRule extends ExternalResource {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    public Backend backend;

    @Override
    protected void before() throws Throwable {
        backend = Backend.start(Backend.defaultPort());
    }

    @Override
    protected void after() {
        // Answers still on their way belong to this test's screens: let them arrive now, so that none lands in
        // the next test (where they would meet screens that are gone). Failures of such late answers are dropped.
        try {
            settle();
        } catch (Throwable ignored) {
        }
        backend.stop();
    }

    /** Waits (up to 5 s) until none of the app's network calls is on its way, then lets their answers in. */
    public static void settle() throws ReflectiveOperationException, InterruptedException {
        Object handler = Proxy.getInvocationHandler(YAApplication.getInstances().getRequest());
        for (Field field : handler.getClass().getDeclaredFields()) {
            if (field.getType() != Retrofit.class) continue;
            field.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) ((Retrofit) field.get(handler)).callFactory()).dispatcher();
            long end = System.currentTimeMillis() + 5_000;
            while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
        idle(100);
    }

    /** Runs the main looper until the condition holds; answers come in on OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets what is due run for the given time of the main looper's clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the services the app asked to start, as the system would (Robolectric only records the intents). */
    public static void runStartedServices() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Drags a list past its end (up, for the next page) or past its top (down, to refresh), as a finger does. */
    public static void pull(RecyclerView list, boolean up) {
        list.scrollToPosition(up ? list.getAdapter().getItemCount() - 1 : 0);
        idle(100);
        View layout = list;
        while (!(layout instanceof SmartRefreshLayout)) layout = (View) layout.getParent();
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = up ? layout.getHeight() - 10f : 10f, step = up ? -60 : 60;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
    }

    /** Logs the seeded user in with the app's own request and stores it as LoginActivity does. */
    public static User loginSeededUser() throws Exception {
        String body = YAApplication.getInstances().getRequest().login(PHONE, PASSWORD).execute().body().string();
        User user = GsonUtils.INSTANCE.fromAny(new JSONObject(body).get("data"), User.class);
        UserManager.INSTANCE.setUser(user);
        UserManager.INSTANCE.setToken(user.getToken());
        return user;
    }
}
