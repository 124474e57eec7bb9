package com.evtanix.plat.kaihu.util;

import android.content.Context;

import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.Qs;

/**
 * The broker chosen in the online-hall pages: kept as the current Qs (QsManager), read back by key,
 * name and hotline.
 */
public class SettingsUtil {

    public static void saveQs(Context context, Qs qs) {
        QsManager.saveQs(context, qs);
    }

    public static String getQsKey(Context context) {
        return QsManager.getQsId2(context);
    }

    public static String getServiceName(Context context) {
        return QsManager.getQs(context).getName();
    }

    public static String getServicePhone(Context context) {
        return QsManager.getQs(context).getHotLine();
    }
}
