/*
 * Receives the broker list reply (message 8449) for KaihuManager and copies it into the owner's
 * qsList and allQs. It recomputes the top and per-province groupings from allQs, then calls
 * dispatchMessage and clear. An error goes through dispatchError and clear instead.
 */
package com.evtanix.plat.kaihu.manager;

import app.download.task.HandlerList;

import com.evtanix.plat.kaihu.model.Qs;

import java.util.ArrayList;
import java.util.List;

class HomeDataCallback extends HandlerList {
    final KaihuManager owner;

    HomeDataCallback(KaihuManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleError(int messageId, int workId, Object userData) {
        dispatchError(messageId, workId, userData);
        clear();
        // qsRequestState returns to 0 on error as well as on success.
        owner.qsRequestState = 0;
    }

    @Override
    public void handleMessage(int messageId, int workId, Object userData) {
        if (messageId == 8449) {
            if (userData instanceof List) {
                // The first reply is adopted by reference. Later replies are copied into the
                // existing list, so holders of that list see the update.
                if (owner.qsList == null) {
                    owner.qsList = (List<Qs>) userData;
                } else {
                    owner.qsList.clear();
                    owner.qsList.addAll((List<Qs>) userData);
                }

                if (owner.allQs == null) {
                    owner.allQs = new ArrayList<>();
                }
                owner.allQs.clear();
                owner.allQs.addAll(owner.qsList);

                owner.setTopQs(owner.allQs);
                owner.groupByProvince(owner.allQs);

                dispatchMessage(messageId, workId, userData);
                clear();
                owner.qsRequestState = 0;
            }
        }
    }
}
