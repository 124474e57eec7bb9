/*
 * Opens a broker's detail page through CommonUtil.openQsDetail and reports its boolean result to
 * the listener as success or failure.
 */
package com.evtanix.plat.kaihu.jump;

import android.content.Context;

import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.util.CommonUtil;

/**
 * 跳转券商详情页
 */

public class QsDetailJump extends Jump {

    private String qsId;
    private String tab;

    @Override
    public void perform(Context context, JumpListener listener) {
        BrokerInfo brokerInfo = null;
        // A BrokerInfo passed through setExtra skips the lookup; otherwise the "QsID" value is
        // looked up with KaihuManager.findQsByDesId.
        if (extra != null && extra instanceof BrokerInfo) {
            brokerInfo = (BrokerInfo) extra;
        } else {
            String qsId = getQsId();
            brokerInfo = KaihuManager.getInstance().findQsByDesId(qsId);
        }
        boolean r = CommonUtil.openQsDetail(context, brokerInfo, getTab());
        if (listener != null){
            if (r){
                listener.onSuccess();
            }else{
                listener.onFailure();
            }
        }
    }


    public String getQsId() {
        return qsId;
    }

    public String getTab() {
        return tab;
    }

    /**
     * Reads "QsID" and the capitalized "Tab" key; a missing key leaves its field null.
     */
    public void loadParams(KeyValueList pairs) {
        qsId = pairs.getQsId();
        tab = pairs.getTab();
    }

}
