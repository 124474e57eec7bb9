/*
 * Handles the answer to entering a queue and later position updates, reaching the shared
 * VideoQueueManager through the chain EnqueueCallback to EnterAreaCallback to SyncAreasCallback. A
 * successful answer forwards the queue state to listeners with the position shifted up by one. A
 * failed answer notifies listeners and stops queuing unless shouldRetry lets it pass.
 */
package com.evtanix.plat.kaihu.activity.khstep.queue;

import com.soltetra.anychat.main.AnyChatResult;
import com.soltetra.anychat.queue.AnyChatEnterQueueEvent;
import com.soltetra.anychat.util.json.JSONObject;
import com.evtanix.plat.kaihu.util.Logger2;

class EnqueueCallback implements AnyChatEnterQueueEvent {
    final EnterAreaCallback parent;

    EnqueueCallback(EnterAreaCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onEnqueueDone(AnyChatResult anyChatResult, JSONObject jSONObject) {
        VideoQueueManager manager = this.parent.parent.manager;
        manager.inQueue = false;
        // Removing the timeout on both success and failure means that, once this answer arrives,
        // the waitTime timer from start no longer ends the queue.
        manager.timeoutHandler.removeTask(this.parent.parent.manager.timeoutTask);
        if (anyChatResult.errCode != 0) {
            if (this.parent.parent.manager.shouldRetry(anyChatResult.errCode)) {
                return;
            }
            // A nonzero code that is not let pass ends the session: listeners hear onQueueError
            // first, and stopQueuing(false) then drops them and leaves the area.
            if (!(this.parent.parent.manager.listeners == null || this.parent.parent.manager.listeners.size() <= 0)) {
                Logger2.error(VideoQueueManager.TAG, "onQueueError errCode= " + anyChatResult.errCode + "|errMsg=" + anyChatResult.errMsg);
                for (QueueListener queueListener : this.parent.parent.manager.listeners) {
                    queueListener.onQueueError(anyChatResult);
                }
            }
            this.parent.parent.manager.stopQueuing(false);
            return;
        }
        Logger2.info(VideoQueueManager.TAG, "onEnqueueDone=" + jSONObject);
        manager.requesting = false;
        if (!(manager.listeners == null || this.parent.parent.manager.listeners.size() <= 0)) {
            // Listeners get a one-based queue position
            jSONObject.put("currentPos", jSONObject.optInt("currentPos") + 1);
            for (QueueListener queueListener2 : this.parent.parent.manager.listeners) {
                queueListener2.onProcessChanged(jSONObject);
            }
        }
    }

    @Override
    public void onProcessChanged(JSONObject jSONObject) {
        if (jSONObject != null) {
            // A missing currentPos reads as 0 through optInt and is sent as 1; a null update skips
            // the shift and still reaches every listener as null.
            jSONObject.put("currentPos", jSONObject.optInt("currentPos") + 1);
        }
        if (!(this.parent.parent.manager.listeners == null || this.parent.parent.manager.listeners.size() <= 0)) {
            for (QueueListener queueListener : this.parent.parent.manager.listeners) {
                queueListener.onProcessChanged(jSONObject);
            }
        }
    }
}
