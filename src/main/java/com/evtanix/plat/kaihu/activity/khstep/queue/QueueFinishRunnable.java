/*
 * Reports the same fixed 100100 error as QueueErrorRunnable, then calls stopQueuing(true), which
 * also cancels or hangs up a requested video call depending on whether it had started. The manager
 * removes it from its finish scheduler in onServiceNotify and in stopQueuing.
 */
package com.evtanix.plat.kaihu.activity.khstep.queue;

import com.soltetra.anychat.main.AnyChatResult;
import com.evtanix.plat.kaihu.util.Logger2;

class QueueFinishRunnable implements Runnable {
    final VideoQueueManager manager;

    QueueFinishRunnable(VideoQueueManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (!(this.manager.listeners == null || this.manager.listeners.size() <= 0)) {
            AnyChatResult anyChatResult = new AnyChatResult(100100);
            Logger2.error(VideoQueueManager.TAG, "onQueueError errCode= " + anyChatResult.errCode + "|errMsg=" + anyChatResult.errMsg);
            for (QueueListener queueListener : this.manager.listeners) {
                queueListener.onQueueError(anyChatResult);
            }
        }
        this.manager.stopQueuing(true);
    }
}
