/*
 * Runs or schedules Runnables on the main thread through one shared main-looper Handler.
 */
package com.evtanix.plat.kaihu.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task inline and returns true when already on the main thread. Otherwise it returns
     * the result of Handler.post.
     */
    public static boolean runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return mainHandler.post(runnable);
        } else {
            runnable.run();
            return true;
        }
    }


    public static boolean postOnMainThread(Runnable runnable, long delay) {
        return mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Removes only pending posts of this Runnable. A task that runOnMainThread already ran inline
     * cannot be removed.
     */
    public static void removeMainThreadCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }
}
