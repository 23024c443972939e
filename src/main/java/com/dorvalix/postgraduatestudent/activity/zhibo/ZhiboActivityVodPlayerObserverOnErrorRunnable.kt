package com.dorvalix.postgraduatestudent.activity.zhibo

/**
 * Posted by the VOD observer's onError with a 4000 ms delay. It reaches the activity through the
 * observer to restart the VOD player.
 */
class ZhiboActivityVodPlayerObserverOnErrorRunnable(private val observer: ZhiboVodPlayerObserver) : Runnable {

    override fun run() {
        observer.activity.onRefresh()
    }

}
