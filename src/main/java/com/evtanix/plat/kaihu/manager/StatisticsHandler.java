/*
 * Receives the phoneToCode reply for DataStatistics. Code 28673 caches the cipher and flushes;
 * errors only allow a new request.
 */
package com.evtanix.plat.kaihu.manager;

import app.download.task.MessageHandler;
import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.util.Logger2;

class StatisticsHandler extends MessageHandler {

    StatisticsHandler(DataStatistics dataStatistics) {
        this.owner = dataStatistics;
    }

    final DataStatistics owner;

    @Override
    public void handleMessage(int msgCode, int statusCode, Object object) {
        if (msgCode == 28673) {
            Logger2.debug("DataStatisticsMgr__", "3");
            owner.requestSent = true;
            // The phone is read again when the reply arrives, so the cipher is stored under the
            // current phone.
            String phone = owner.getPhone(KaihuApp.getInstance());
            String cipher = "";
            // A non-String payload stores "", which later counts as a cached cipher.
            if (object instanceof String) {
                cipher = (String) object;
            }
            owner.pendingCiphers.put(phone, cipher);
            owner.flush(KaihuApp.getInstance());
        }

    }

    @Override
    public void handleError(int msgCode, int aheadAction, Object object) {
        owner.requestSent = true;
        Logger2.debug("DataStatisticsMgr__", "4");
    }
}
