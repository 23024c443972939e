/*
 * Keeps one process-wide stack of live activities that screens register and unregister, and
 * finishes chosen groups of them on demand. Activities join through addActivity and leave through
 * removeActivity or one of the bulk methods. Each bulk method walks the stack with an iterator,
 * removes the entry through the iterator before calling finish, and ignores any exception. The
 * single shared manager comes from the companion's lazily created instance property.
 */
package com.dorvalix.postgraduatestudent.utils

import android.app.Activity
import com.dorvalix.postgraduatestudent.activity.MainActivity
import com.dorvalix.postgraduatestudent.activity.SplanshActivity
import java.util.Stack

/**
 * activity管理器
 */
class ActivityManager {

    /**
     * The last element added is treated as the visible screen by getTopActivity and isForeground.
     */
    private val mActivities: Stack<Activity> = Stack<Activity>()

    /**
     * Finishes every activity except MainActivity instances, then runs logoutTIM.
     */
    fun logout() {
        val it = mActivities.iterator()
        while (it.hasNext()) {
            val act = it.next()
            if (act !is MainActivity) {
                try {
                    // Removing through the iterator rather than through mActivities.remove keeps
                    // the walk from throwing ConcurrentModificationException.
                    it.remove()
                    act.finish()
                } catch (e: Exception) {

                }
            }
        }
        logoutTIM()
    }

    //finish（）所有除SplanshActivity以外的activity
    fun splash() {
        val it = mActivities.iterator()
        while (it.hasNext()) {
            val act = it.next()
            if (act !is SplanshActivity) {
                try {
                    it.remove()
                    act.finish()
                } catch (e: Exception) {

                }
            }
        }

    }

    /**
     * Uses the opposite filter to logout: only MainActivity instances are finished and the rest
     * stay.
     */
    fun finishMainActivity() {
        val it = mActivities.iterator()
        while (it.hasNext()) {
            val act = it.next()
            if (act is MainActivity) {
                try {
                    it.remove()
                    act.finish()
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Empties the stack and finishes every activity in it, whatever its type.
     */
    fun close() {
        val it = mActivities.iterator()
        while (it.hasNext()) {
            val act = it.next()
            try {
                it.remove()
                act.finish()
            } catch (e: Exception) {

            }
        }
    }

    private fun logoutTIM() {
    }

    fun addActivity(act: Activity) {
        mActivities.add(act)
    }

    fun removeActivity(act: Activity?) {
        mActivities.remove(act)
    }

    /**
     * peek throws EmptyStackException when nothing is registered, so at least one addActivity must
     * come first.
     */
    fun getTopActivity(): Activity {
        return mActivities.peek()!!
    }

    fun isForeground(act: Activity?): Boolean {
        if (act == null || mActivities.isEmpty())
            return false
        // Compares simple class names rather than instances, so any instance of the same activity
        // class on top counts as foreground.
        return act.javaClass.simpleName == mActivities[mActivities.size - 1].javaClass.simpleName
    }

    companion object {

        private var mInstance: ActivityManager? = null

        /**
         * The second null check inside the lock stops a thread that waited on the lock from
         * replacing a manager another thread has just created.
         */
        val instance: ActivityManager
            get() {
                if (mInstance == null)
                    synchronized(ActivityManager::class.java) {
                        if (mInstance == null)
                            mInstance = ActivityManager()
                    }
                return mInstance!!
            }
    }
}
