/*
 * Runs the app headless under Robolectric against the local Backend, as a JUnit test that main can
 * also launch. run builds SplanshActivity, lets the looper and network settle, and confirms the
 * privacy dialog if it is showing. It then builds MainActivity from the intent the splash started.
 * print and png report each screen. The backend is stopped in finally, so a failed step still
 * shuts it down.
 */
package com.dorvalix.postgraduatestudent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvalix.postgraduatestudent.activity.MainActivity;
import com.dorvalix.postgraduatestudent.activity.SplanshActivity;
import com.dorvalix.stubs.backend.Backend;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: this machine has no phone, so Robolectric is the host. It starts the backend
 * stand-in, launches SplanshActivity as a launcher would, prints the visible texts of each screen
 * it passes and writes a PNG of the last one (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        // The exit status is 0 when the test passed and 1 otherwise, so a calling script can check
        // the run.
        System.exit(core.run(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start(Backend.defaultPort());
        try {
            // setup drives the activity through create, start and resume, so its window is ready
            // to read.
            Activity splash = Robolectric.buildActivity(SplanshActivity.class).setup().get();
            settle();
            print("SplanshActivity", splash.getWindow().getDecorView());
            Dialog privacy = ShadowDialog.getLatestDialog();
            if (privacy != null && privacy.isShowing()) {
                print("隐私提示", privacy.getWindow().getDecorView());
                privacy.findViewById(R.id.btn_confirm).performClick();
            }
            // Robolectric only records the intent the splash fired; buildActivity replays it to
            // create MainActivity.
            Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            settle();
            print("MainActivity", main.getWindow().getDecorView());
            png(main.getWindow().getDecorView(), "target/screen.png");
        } finally {
            backend.stop();
        }
    }

    /** Lets the main looper run what is due, and waits for network answers to arrive. */
    static void settle() throws InterruptedException {
        // Each of the 20 rounds advances the looper clock by 250 ms and sleeps 50 ms of real time
        // for network threads, giving 5 s of app time in about 1 s.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    static void print(String screen, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + screen + ": " + String.join(" | ", texts));
    }

    private static void collect(View v, List<String> out) {
        // A hidden view, or one under a hidden parent, is skipped along with its whole subtree.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    static void png(View root, String path) throws Exception {
        // Measuring and laying out at exactly 1080 by 1920 px fixes the image size whatever size
        // the window has.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + path);
    }
}
