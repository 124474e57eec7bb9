/*
 * Timeout task that start posts for waitTime seconds. When it runs, it reports an AnyChatResult
 * built from the fixed code 100100 to any listeners, then stops queuing without cancelling or
 * hanging up a video call.
 */
package com.evtanix.plat.kaihu.activity.khstep.queue;

import com.soltetra.anychat.main.AnyChatResult;
import com.evtanix.plat.kaihu.util.Logger2;

class QueueErrorRunnable implements Runnable {
    final VideoQueueManager manager;

    QueueErrorRunnable(VideoQueueManager manager) {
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
        this.manager.stopQueuing(false);
    }
}
