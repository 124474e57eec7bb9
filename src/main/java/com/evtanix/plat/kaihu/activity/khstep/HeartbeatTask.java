/*
 * Timer task that sends an empty message to the activity's timerHandler on every run. The null
 * check and the send both happen under the activity.that lock, and once timerHandler is null each
 * run does nothing.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Message;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {
    final VideoActi activity;

    HeartbeatTask(VideoActi videoActi) {
        activity = videoActi;
    }

    @Override
    public void run() {
        synchronized (activity.that) {
            if (activity.timerHandler == null) {
                return;
            }
            Message message = new Message();
            activity.timerHandler.sendMessage(message);
        }
    }
}
