package com.dorvalix.postgraduatestudent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvalix.postgraduatestudent.modules.User;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.utils.GsonUtils;
import com.dorvalix.stubs.backend.Backend;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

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
        backend.stop();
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

    /** Logs the seeded user in with the app's own request and stores it as LoginActivity does. */
    public static User loginSeededUser() throws Exception {
        String body = YAApplication.getInstances().getRequest().login(PHONE, PASSWORD).execute().body().string();
        User user = GsonUtils.INSTANCE.fromAny(new JSONObject(body).get("data"), User.class);
        UserManager.INSTANCE.setUser(user);
        UserManager.INSTANCE.setToken(user.getToken());
        return user;
    }
}
