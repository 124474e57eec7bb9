/*
 * Opens the detail page of one Qs, taken from the payload or found by the QsID key. The opener's
 * boolean result is reported to the listener.
 */
package com.evtanix.plat.kaihu.sdk.jump;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;

public class QsDetailJump extends Jump {
    private String qsId;
    private String tab;

    public void parse(KeyValueList kvList) {
        // Reads the QsID and Tab keys exactly as spelled; a missing key leaves its field null.
        this.qsId = kvList.getQsId();
        this.tab = kvList.getTab();
    }

    public String getQsId() {
        return qsId;
    }

    public String getTab() {
        return tab;
    }

    @Override
    public void execute(Context context, final JumpListener listener) {
        Qs qs;
        // A Qs payload takes precedence; otherwise the parsed qsId is looked up through QsManager.
        if (payload instanceof Qs) {
            qs = (Qs) payload;
        } else {
            String qsId = getQsId();
            qs = QsManager.getInstance().findQs(qsId);
        }
        boolean ret = AppUtils.openQsDetail(context, qs, getTab());
        if (listener != null) {
            if (ret) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }
    }
}
