/*
 * Runs tasks on a ThreadPoolExecutor built in the constructor from an a configuration, with
 * threads named after the pool. The work queue holds at most 20 tasks under DiscardPolicy, so once
 * every thread is busy and 20 tasks wait, further tasks are dropped silently. execute forwards a
 * task only while the pool exists and is not shut down. The static a executor runs tasks directly
 * on the caller's thread.
 */
package com.netease.neliveplayer.util.d;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池创建
 */
public final class b implements Executor {

    private final String b;
    private final a c;
    private ExecutorService d;

    public b(String name, a config) {
        this.b = name;
        this.c = config;
        synchronized (this) {
            if (d == null || this.d.isShutdown()) {
                // Core size a, maximum b, keep-alive c in milliseconds. Because the queue is
                // bounded, threads beyond the core count start only once 20 tasks are queued; with
                // the defaults of 4 and 4, no extra threads start.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                        config.a,
                        config.b,
                        config.c,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(20),
                        new b_2(name),
                        new ThreadPoolExecutor.DiscardPolicy());
                // With d true, idle core threads also exit after c milliseconds, so an idle pool
                // can shrink to zero threads.
                threadPoolExecutor.allowCoreThreadTimeOut(config.d);
                d = threadPoolExecutor;
            }
        }
    }

    @Override
    public void execute(Runnable command) {
        synchronized (this) {
            // When the pool is null or shut down, the command is dropped without an error.
            if (this.d != null && !this.d.isShutdown()) {
                this.d.execute(command);
            }
        }
    }

    // 线程池配置
    public static final class a {
        // 核心线程数
        public int a = 4;
        // 最大线程数
        public int b = 4;
        // 空闲线程存活时间（毫秒）
        public int c = 10000;
        // 核心线程是否允许超时
        public boolean d = true;
    }

    static final class b_2 implements ThreadFactory {

        private final ThreadGroup a;
        /**
         * Numbering starts at 1, so threads are named "<pool>#1", "<pool>#2" and so on.
         */
        private final AtomicInteger b = new AtomicInteger(1);
        private final String c;

        b_2(String poolName) {
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, and otherwise the
            // group of the thread that created the factory.
            a = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            c = poolName + "#";
        }

        public Thread newThread(Runnable r) {
            // A stack size of 0 lets the platform choose its default.
            Thread t = new Thread(a, r,
                    c + b.getAndIncrement(),
                    0);
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset to keep pool threads non-daemon at normal priority.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    /**
     * An Executor that executes tasks in the calling thread.
     */
    public static final Executor a = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

}
