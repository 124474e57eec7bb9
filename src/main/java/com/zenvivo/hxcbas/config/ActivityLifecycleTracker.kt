/*
 * Watches activity lifecycle events and tells CbasManager when the app's process is no longer in
 * the foreground. Only the pause and stop callbacks act, and both run the same foreground check.
 * As a result, onAppBackground can be called once for each of them when the user leaves the app.
 */
package com.zenvivo.hxcbas.config

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy
import com.zenvivo.hxcbas.manager.CbasManager

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
        if (!isAppInForeground(activity)) {
            // App进入后台
            CbasManager.onAppBackground()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (!isAppInForeground(activity)) {
            // App进入后台
            CbasManager.onAppBackground()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    /**
     * Scans the running-process list, obtained through PrivacyProxy, for an entry whose name
     * equals this package and whose importance is IMPORTANCE_FOREGROUND. A null or non-matching
     * list yields false, which the callers treat as background.
     */
    private fun isAppInForeground(context: Context): Boolean {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = PrivacyProxy.getRunningAppProcesses(activityManager)
        runningProcesses?.let {
            for (processInfo in it) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.processName == context.packageName
                ) {
                    return true
                }
            }
        }
        return false
    }


}
