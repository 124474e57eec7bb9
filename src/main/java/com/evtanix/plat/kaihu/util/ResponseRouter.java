package com.evtanix.plat.kaihu.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer on the main thread: the scheduled task runs every period ms until stop();
 * resume() starts it again.
 */
public class ResponseRouter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int period;
    private Runnable task;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running && task != null) {
                task.run();
                handler.postDelayed(this, period);
            }
        }
    };

    public ResponseRouter(int period) {
        this.period = period;
    }

    public void schedule(Runnable task) {
        this.task = task;
        resume();
    }

    public void resume() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, period);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
