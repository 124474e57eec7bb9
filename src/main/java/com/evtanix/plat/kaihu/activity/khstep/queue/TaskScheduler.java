/*
 * Wraps an Android Handler bound to the Looper of the constructing thread; constructing it on a
 * thread without a Looper throws.
 */
package com.evtanix.plat.kaihu.activity.khstep.queue;

import android.os.Handler;

public class TaskScheduler {
    private Handler handler = new Handler();

    public void removeTask(Runnable runnable) {
        this.handler.removeCallbacks(runnable);
    }

    // Delay is given in seconds
    public void postTask(Runnable runnable, int i) {
        // For example, 30 becomes 30000 ms.
        this.handler.postDelayed(runnable, (long) (i * 1000));
    }
}
