/*
 * Runs or schedules Runnables on the main thread through one shared main-looper Handler.
 * runOnUiThread runs the Runnable inline when already on the main thread and otherwise posts it,
 * returning the post result.
 */
package com.evtanix.plat.kaihu.sdk.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean runOnUiThread(Runnable runnable){
        if(Looper.getMainLooper()!=Looper.myLooper()){
            return mainHandler.post(runnable);
        }else{
           runnable.run();
           return true;
        }
    }

    public static boolean postDelayed(Runnable runnable, long millis){
        return mainHandler.postDelayed(runnable, millis);
    }

    public static void cancelCallback(Runnable runnable){
        mainHandler.removeCallbacks(runnable);
    }
}
