/*
 * Gives static access to one Handler on the main looper, which every caller shares for immediate,
 * delayed and removed posts.
 */
package com.evtanix.plat.kaihu.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean runOnUiThread(Runnable runnable) {
        // On the main thread the task runs at once and true is returned; otherwise it is queued
        // and post's result is returned, which is false if the looper is quitting.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return mainHandler.post(runnable);
        }
        runnable.run();
        return true;
    }

    /**
     * 清除动作
     */
    public static void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * @param delay    延迟时间
     */
    public static boolean runDelayed(Runnable runnable, long delay) {
        return mainHandler.postDelayed(runnable, delay);
    }


}
