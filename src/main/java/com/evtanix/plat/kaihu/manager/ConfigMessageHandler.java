/*
 * Applies a server configuration to KaihuManager. On message 25345 it takes a string map and
 * stores its idcard_tp value in AppPrefs. It then refills the owner's feature sets through
 * splitPipeInto, one map key per set, and passes two more entries to the owner's setters. Errors
 * are ignored.
 */
package com.evtanix.plat.kaihu.manager;

import app.download.task.MessageHandler;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.common.AppPrefs;

import java.util.HashMap;
import java.util.Map;

class ConfigMessageHandler extends MessageHandler {
    final KaihuManager owner;

    ConfigMessageHandler(KaihuManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(int messageId, int workId, Object userData) {
        if (messageId == 25345) {
            Map<String, String> data = (HashMap<String, String>) userData;
            // A null map leaves every set and setting as it was, and nothing is cleared.
            if (data == null) {
                return;
            }
            // These sets are emptied before refilling so that values from an earlier configuration
            // do not linger.
            owner.idOcrSet.clear();
            owner.bankOcrSet.clear();
            owner.voiceCheckSet.clear();
            owner.faceCheckSet.clear();
            owner.webrtcSet.clear();
            String type = data.get("idcard_tp");
            AppPrefs.putString(KaihuApp.getAppContext(), "idcard_tp", type);
            owner.splitPipeInto(owner.idOcrSet, "enable_local_ocr", data, true);
            owner.splitPipeInto(owner.bankOcrSet, "card_local_ocr", data, true);
            owner.splitPipeInto(owner.voiceCheckSet, "enable_speech_recogn", data, true);
            owner.splitPipeInto(owner.faceCheckSet, "enable_face_detection", data, true);
            owner.splitPipeInto(owner.webrtcSet, "enable_webrtc", data, true);
            owner.splitPipeInto(owner.ocrPopSet, "enable_ocr_check_eclipsing", data, true);
            // The yyb_title and yyb_url values are passed on as they arrive, and are null when the
            // key is absent from the map.
            owner.setProvinceName(data.get("yyb_title"));
            owner.setCityName(data.get("yyb_url"));
        }
    }

    @Override
    public void handleError(int messageId, int workId, Object userData) {

    }
}
