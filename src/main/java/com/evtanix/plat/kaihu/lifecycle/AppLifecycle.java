/*
 * Lifecycle hooks for init, start and stop; every body is empty, so calls do nothing.
 */
package com.evtanix.plat.kaihu.lifecycle;

import android.content.Context;

public class AppLifecycle {
    public static void init(Context context) {
        // do nothing
    }

    public static void start() {

    }

    public static void stop(Context context) {

    }
}
