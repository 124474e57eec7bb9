/*
 * Records the outgoing IP reported by the server in AppPrefs under out_ip, with out_ip_time set to
 * the time of the reply. An error stores an empty string with the same kind of timestamp.
 */
package com.evtanix.plat.kaihu.manager;

import app.download.task.MessageHandler;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.common.AppPrefs;

import java.util.HashMap;

class OutIpHandler extends MessageHandler {
    final KaihuManager owner;

    OutIpHandler(KaihuManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleError(int messageId, int workId, Object userData) {
        AppPrefs.putString(KaihuApp.getAppContext(), "out_ip", "");
        AppPrefs.putLong(KaihuApp.getAppContext(), "out_ip_time", System.currentTimeMillis());

    }

    @Override
    public void handleMessage(int messageId, int workId, Object userData) {
        // Other message ids are ignored. For 25346, userData must be a HashMap of strings or the
        // cast fails.
        if (messageId == 25346) {
            HashMap<String, String> config = (HashMap<String, String>) userData;
            AppPrefs.putString(KaihuApp.getAppContext(), "out_ip", config.get("out_ip"));
            AppPrefs.putLong(KaihuApp.getAppContext(), "out_ip_time", System.currentTimeMillis());
        }
    }
}
