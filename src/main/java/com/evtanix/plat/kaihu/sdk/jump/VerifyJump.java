/*
 * Resolves a Qs from the payload or by the QsID key through QsManager, then opens its detail page
 * through AppUtils with fixed arguments.
 */
package com.evtanix.plat.kaihu.sdk.jump;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;

public class VerifyJump extends Jump {
    private String qsId;

    public void parse(KeyValueList kvList) {
        this.qsId = kvList.getQsId();
    }

    public String getQsId() {
        return qsId;
    }

    @Override
    public void execute(Context context, final JumpListener listener) {
        Qs qs;
        if (payload instanceof Qs) {
            qs = (Qs) payload;
        } else {
            String qsId = getQsId();
            qs = QsManager.getInstance().findQs(qsId);
        }
        // The listener is passed on to AppUtils, so this method never calls it directly.
        AppUtils.openQsDetailWithListener(context, qs, "", true, false, listener);
    }
}
