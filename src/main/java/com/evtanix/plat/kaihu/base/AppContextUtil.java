/*
 * Static context helpers: getAppContext returns the application context of any given context and
 * passes null through as null, while both flag checks return true without looking at their input.
 */
package com.evtanix.plat.kaihu.base;

import android.content.Context;

public class AppContextUtil {

    public static Context getAppContext(Context context) {
        if (context == null) {
            return null;
        }
        return context.getApplicationContext();
    }

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isAvailable(Context context) {
        return true;
    }
}
