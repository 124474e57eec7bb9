/*
 * First step of the queue chain, answering the area list request made by initSdk. On success it
 * settles the area id and enters that area with an EnterAreaCallback that keeps a reference to
 * this object. On an error that is not let pass, it notifies listeners and stops queuing.
 */
package com.evtanix.plat.kaihu.activity.khstep.queue;

import com.soltetra.anychat.main.AnyChatResult;
import com.soltetra.anychat.main.AnyChatSDK;
import com.soltetra.anychat.queue.AnyChatSyncAreasEvent;
import com.soltetra.anychat.util.json.JSONObject;
import com.evtanix.plat.kaihu.util.Logger2;

class SyncAreasCallback implements AnyChatSyncAreasEvent {
    final VideoQueueManager manager;

    SyncAreasCallback(VideoQueueManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSyncAreasDone(AnyChatResult anyChatResult, JSONObject jSONObject) {
        if (anyChatResult.errCode == 0) {
            Logger2.info(VideoQueueManager.TAG, "onSyncAreasDone=" + jSONObject);
            // Without a preset area, take the first area offered
            if (this.manager.areaId == null) {
                this.manager.areaId = jSONObject.getJSONArray("areas").getJSONObject(0).getString("id");
            }
            Logger2.info(VideoQueueManager.TAG, "onSyncAreasDone=" + this.manager.areaId);
            AnyChatSDK.getInstance().enterArea(this.manager.areaId, new EnterAreaCallback(this));
        } else if (!this.manager.shouldRetry(anyChatResult.errCode)) {
            if (!(this.manager.listeners == null || this.manager.listeners.size() <= 0)) {
                Logger2.error(VideoQueueManager.TAG, "onQueueError errCode= " + anyChatResult.errCode + "|errMsg=" + anyChatResult.errMsg);
                for (QueueListener queueListener : this.manager.listeners) {
                    queueListener.onQueueError(anyChatResult);
                }
            }
            this.manager.stopQueuing(false);
        }
    }
}
