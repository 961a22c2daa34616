/*
 * Tracks live activities and reports page views, acting as one set of lifecycle callbacks on the
 * Application once register is called. Activities are added on create and removed on destroy, so
 * any activity created before register is never in the list. Resume and pause send TCAgent page
 * start and end events, keyed by the activity's simple class name. redirectToWelcome reads the
 * list to decide whether a home screen still exists.
 */
package com.ralvalor.android.app.ridejoy.util

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalor.android.app.ridejoy.activity.base.RjHomeActivity
import com.ralvalor.android.app.ridejoy.activity.base.RjWelcomeActivity
import com.tendcloud.tenddata.TCAgent

object ActivityTracker: Application.ActivityLifecycleCallbacks {

    private val activities = arrayListOf<Activity>()

    fun getProcessName(context: Context): String {
        val manager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Returns an empty string when the process list is null or when no entry has this
        // process's pid.
        val processes = manager.runningAppProcesses ?: return ""
        for (processInfo in processes) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName
            }
        }
        return ""
    }

    fun getActivities(): List<Activity> {
        // Returns a copy, so callers can iterate while the callbacks change the underlying list.
        return activities.toList()
    }

    fun redirectToWelcome(activity: Activity) {
        var homeAlive = false
        for (act in getActivities()) {
            if (act is RjHomeActivity) {
                homeAlive = true
            }
        }
        // The welcome screen starts only when no RjHomeActivity is tracked. The given activity is
        // finished in both cases.
        if (!homeAlive) {
            activity.startActivity(Intent(activity, RjWelcomeActivity::class.java))
        }
        activity.finish()
    }

    fun register(context: Application) {
        context.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity != null) {
            activities.add(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity != null) {
            activities.remove(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity != null) {
            TCAgent.onPageEnd(activity, activity.javaClass.simpleName)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity != null) {
            TCAgent.onPageStart(activity, activity.javaClass.simpleName)
        }
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }
}
