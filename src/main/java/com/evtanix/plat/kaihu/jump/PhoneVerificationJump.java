/*
 * Resolves a broker and hands it to CommonUtil.openQsPhoneInternal, which also receives the
 * listener, so reporting the outcome is left to that call.
 */
package com.evtanix.plat.kaihu.jump;

import android.content.Context;

import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.util.CommonUtil;

/**
 * 跳转到拨打券商电话
 */

public class PhoneVerificationJump extends Jump {

    private String qsId;


    @Override
    public void perform(Context context, JumpListener listener) {
        BrokerInfo brokerInfo = null;
        // A BrokerInfo set through setExtra is used as is; otherwise the "QsID" value from
        // loadParams is looked up with KaihuManager.findQsByDesId.
        if (extra != null && extra instanceof BrokerInfo) {
            brokerInfo = (BrokerInfo) extra;
        } else {
            String qsId = getQsId();
            brokerInfo = KaihuManager.getInstance().findQsByDesId(qsId);
        }
        CommonUtil.openQsPhoneInternal(context,brokerInfo, "", true , false,listener);
    }


    public String getQsId() {
        return qsId;
    }

    public void loadParams(KeyValueList pairs) {
        qsId = pairs.getQsId();
    }

}
