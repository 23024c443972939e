/*
 * Static logger that prints each message to the Android log on one background thread. When a
 * directory is set and the level meets the threshold in c, it also appends the message to a log
 * file in that directory. On the caller's thread, messages that meet the threshold are also passed
 * through onLog to the object returned by com.netease.neliveplayer.e.h(). a(String, int) sets the
 * directory, threshold and file name and should come before file logging is needed. a() raises the
 * threshold so only printing to the Android log remains. The short public methods fix the level:
 * error, warning, verbose, info or debug.
 */
package com.netease.neliveplayer.util.b;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 日志输出
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class a {

    // 写入文件和回调的最低日志级别
    private static AtomicInteger c = new AtomicInteger(Log.DEBUG);
    // 是否回调外部日志监听
    private static boolean d = true;
    // 是否输出日志
    private static boolean e_3 = true;
    // 日志目录
    private static String a_4;
    // 日志文件名
    private static String b;
    // f is used only inside tasks run on h, and its single thread keeps this SimpleDateFormat from
    // being used concurrently.
    private static final DateFormat f = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private static final DateFormat g = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
    // One thread keeps log lines in submission order and keeps file appends from overlapping.
    private static final Executor h = Executors.newSingleThreadExecutor();

    // 设置日志目录和级别
    public static void a(String logDir, int debugLevel) {
        // The file name comes from the current time in the pattern of g plus ".log", so each call
        // to this method starts writing to a new file.
        a_4 = logDir;
        c.set(debugLevel);
        b = g.format(new Date()) + ".log";
    }

    public static void c(String tag, String message) {
        a(tag, message, null);
    }

    public static void a(String tag, String message, Throwable throwable) {
        a(Log.ERROR, tag, message, throwable);
    }

    public static void b(String tag, String message, Throwable throwable) {
        a(Log.WARN, tag, message, throwable);
    }

    private static void a(final int level, final String tag, String msg, final Throwable throwable) {
        // Time and thread id are captured on the caller's thread, so the entry records when and
        // where the call happened, not when the background task ran.
        final long timestamp = System.currentTimeMillis();
        final long tid = Thread.currentThread().getId();
        if (e_3) {
            final String message = msg;
            h.execute(new Runnable() {
                @Override
                public void run() {
                    String time = f.format(new Date(timestamp));
                    // This runs for every message whatever the threshold. Log.getStackTraceString
                    // returns an empty string for null, so messages without a throwable get a
                    // trailing newline.
                    Log.println(level, tag, tid + "/" + message + "\n" + Log.getStackTraceString(throwable));
                    // Log priorities rise from VERBOSE to ASSERT. With the default DEBUG
                    // threshold, INFO passes and VERBOSE does not.
                    if (c.intValue() <= level) {
                        if (!TextUtils.isEmpty(a_4)) {
                            StringBuilder builder = new StringBuilder();
                            builder.append(time);
                            builder.append(": ");
                            builder.append(tag);
                            builder.append(": ");
                            builder.append(message);
                            builder.append("\n");
                            if (throwable != null) {
                                builder.append(Log.getStackTraceString(throwable));
                                builder.append("\n");
                            }
                            f(builder.toString(), b());
                        }
                    }
                }
            });
        }
        if (d && com.netease.neliveplayer.e.h() != null) {
            if (c.intValue() <= level) {
                if (com.netease.neliveplayer.e.h() != null) {
                    com.netease.neliveplayer.e.h().onLog(level, tag, msg);
                }
            }
        }
    }

    // 关闭日志
    public static void a() {
        // ASSERT is the highest Android priority and no method here logs at it, so file writing
        // and callbacks stop while Log.println continues.
        c.set(Log.ASSERT);
    }

    // 追加写入日志文件
    private static boolean f(String message, String filePath) {
        // Returns false without touching the disk when the text or the path is empty.
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        com.netease.neliveplayer.util.storage.a.a().c();
        boolean success = false;
        // Opened in append mode, so entries accumulate in the same file; closed even when a write fails.
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(filePath, true))) {
            bufferedWriter.write(message);
            bufferedWriter.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    // 日志文件路径，目录不存在时创建
    public static String b() {
        // a_4 must already be set, since new File(null) throws. The background task calls this
        // only after checking a_4 is non-empty. A slash is added only when missing, so "logs" and
        // "logs/" both give "logs/" plus the file name.
        File file = new File(a_4);
        if (!file.exists()) {
            file.mkdirs();
        }
        return a_4 + (a_4.endsWith("/") ? "" : "/") + b;
    }

    public static void b(String tag, String message) {
        a(Log.VERBOSE, tag, message, null);
    }

    public static void a(String tag, String message) {
        a(Log.INFO, tag, message, null);
    }

    public static void d(String tag, String message) {
        a(Log.DEBUG, tag, message, null);
    }

    public static void e(String tag, String message) {
        a(Log.WARN, tag, message, null);
    }

}
