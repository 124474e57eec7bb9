package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.QsMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The broker chosen in the online-hall pages: kept as the current Qs (QsManager) and BrokerInfo
 * (QsMgr), read back by key, name and hotline.
 */
public class SettingsUtil {

    public static void saveQs(Context context, Qs qs) {
        QsManager.saveQs(context, qs);
        // The same broker as the BrokerInfo that QsMgr keeps, which the video's greeting reads: QsMgr's
        // own record when it holds this broker, else the broker list's, else its id and name.
        if (TextUtils.equals(qs.getQsId(), QsMgr.getQs(context).getBrokerId())) {
            return;
        }
        try {
            BrokerInfo info = KaihuManager.getInstance().findQsById(qs.getQsId());
            if (info == null) {
                info = new BrokerInfo();
                info.parseBaseInfo(new JSONObject().put("broker_id", qs.getQsId()).put("broker_name", qs.getName()));
            }
            QsMgr.saveQs(context, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getQsKey(Context context) {
        return QsManager.getQsId(context);
    }

    public static String getServiceName(Context context) {
        return QsManager.getQs(context).getName();
    }

    public static String getServicePhone(Context context) {
        return QsManager.getQs(context).getHotLine();
    }
}
