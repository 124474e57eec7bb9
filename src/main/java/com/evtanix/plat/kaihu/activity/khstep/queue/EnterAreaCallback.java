/*
 * Second step of the queue chain. Once the area is entered, it settles the queue id and asks the
 * SDK to enter that queue, passing itself to a new EnqueueCallback so that the next step can still
 * reach the manager.
 */
package com.evtanix.plat.kaihu.activity.khstep.queue;

import com.soltetra.anychat.main.AnyChatResult;
import com.soltetra.anychat.main.AnyChatSDK;
import com.soltetra.anychat.queue.AnyChatEnterAreaEvent;
import com.soltetra.anychat.util.json.JSONObject;
import com.evtanix.plat.kaihu.util.Logger2;

class EnterAreaCallback implements AnyChatEnterAreaEvent {
    final SyncAreasCallback parent;

    EnterAreaCallback(SyncAreasCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onEnterAreaDone(AnyChatResult anyChatResult, JSONObject jSONObject) {
        if (anyChatResult.errCode == 0) {
            Logger2.info(VideoQueueManager.TAG, "onEnterAreaDone=" + jSONObject);
            // Without a preset queue, take the first queue of the area
            if (this.parent.manager.queueId == null) {
                this.parent.manager.queueId = jSONObject.getJSONArray("queues").getJSONObject(0).getString("id");
            }
            Logger2.info(VideoQueueManager.TAG, "queueId=" + this.parent.manager.queueId);
            AnyChatSDK.getInstance().enterQueue(this.parent.manager.queueId, new EnqueueCallback(this));
        } else if (!this.parent.manager.shouldRetry(anyChatResult.errCode)) {
            if (!(this.parent.manager.listeners == null || this.parent.manager.listeners.size() <= 0)) {
                Logger2.error(VideoQueueManager.TAG, "onQueueError errCode= " + anyChatResult.errCode + "|errMsg=" + anyChatResult.errMsg);
                for (QueueListener queueListener : this.parent.manager.listeners) {
                    queueListener.onQueueError(anyChatResult);
                }
            }
            this.parent.manager.stopQueuing(false);
        }
    }
}
