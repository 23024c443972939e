/*
 * A Runnable that calls onRefreshStream() on the activity held by the given ZhiboPlayerObserver
 * each time it runs.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

/**
 * 错误流自动刷新
 */
internal class ZhiboActivityPlayerObserverOnErrorRunnable(private val observer: ZhiboPlayerObserver) :
    Runnable {
    override fun run() {
        observer.activity.onRefreshStream()
    }
}
