/*
 * Helpers for the push service: an empty-string test, and a check that finds a service of this app
 * by class name among the running services.
 */
package com.evtanix.android.pushservice.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class PushUtils {

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as non-empty here, unlike TextUtil.isEmpty.
        return text == null || text.length() == 0;
    }

    /** Whether the service className of this app is running. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Only the first 100 running services are looked at, so a service beyond that reads as not
        // running.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Package and class must both match, so a service with the same class name in another
            // app does not count.
            if (info.service != null && context.getPackageName().equals(info.service.getPackageName())
                    && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
