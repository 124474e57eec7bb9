/*
 * Runs a Runnable after a delay given in whole seconds, or cancels it, through one Android Handler
 * created with the object.
 */
package com.evtanix.plat.kaihu.activity.khstep.queue;

import android.os.Handler;

public class DelayedTasks {

    private Handler handler = new Handler();

    public void cancel(Runnable scheduledTask) {
        handler.removeCallbacks(scheduledTask);//取消
    }
    public void schedule(final Runnable runnable, int delayInSeconds) {
        handler.postDelayed(runnable, delayInSeconds * 1000);
    }

}
