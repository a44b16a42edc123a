/*
 * Detects when the app moves to the foreground or background by counting started activities: 0 to
 * 1 means foreground and 1 to 0 means background. Each lifecycle event is passed on to listeners.
 * The tracker must be attached with registerCallbacks. Iterating the CopyOnWriteArrayList is safe
 * even if it changes during a callback. For each listener, onForeground runs before
 * onActivityStarted and onBackground runs before onActivityStopped.
 */
package com.obvavex.base.components

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.obvavex.base.util.CommUtil
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 前后台跟踪器
 */
class ForegroundTracker
    : Application.ActivityLifecycleCallbacks {

    // Every hook is a no-op by default, so subclasses override only what they need.
    abstract class Listener {
        open fun onForeground() {}
        open fun onBackground() {}

        open fun onActivityStarted(activity: Activity) {}
        open fun onActivityStopped(activity: Activity) {}
    }

    private val listeners = CopyOnWriteArrayList<Listener>()
    // Number of started but not yet stopped activities.
    private var activityCount = 0

    /** 上次切换到后台的时间  */
    private var lastStopTime = 0L

    /** 此时应用是否来自后台  */
    private var fromBackground = true

    fun registerCallbacks(application: Application, register: Boolean) {
        if (register) application.registerActivityLifecycleCallbacks(this)
        else application.unregisterActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        activityCount++
        if(activityCount == 1) {
            // A restart soon after the last stop counts as a quick activity switch. For example, a
            // stop at 1000 ms and a start at 1150 ms give 150 < 200, so fromBackground becomes
            // false.
            if(System.currentTimeMillis() - lastStopTime < 200) fromBackground = false
            CommUtil.logDebug(activity.localClassName, "switch to foreground")
        }
        for (listener in listeners) {
            try {
                if(activityCount == 1) listener.onForeground()
                listener.onActivityStarted(activity)
            } catch (e: Exception) {
                CommUtil.logDebug(activity.localClassName, e.localizedMessage)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        activityCount--
        if(activityCount == 0) {
            // Marks the app as in the background and records when that happened, for the 200 ms
            // check above.
            lastStopTime = System.currentTimeMillis()
            fromBackground = true
            CommUtil.logDebug(activity.localClassName, "switch to background")
        }
        for (listener in listeners) {
            try {
                if(activityCount == 0) listener.onBackground()
                listener.onActivityStopped(activity)
            } catch (e: Exception) {
                CommUtil.logDebug(activity.localClassName, e.localizedMessage)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
