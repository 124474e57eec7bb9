package com.evtanix.plat.kaihu.manager;

import android.content.Context;

import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.storage.ClientCache;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;

/**
 * Who is opening with which broker: the current broker (its Qs carries the broker's switches, so
 * it also serves as the user's config), the host user id and the opening's client id.
 */
public class UserInfoManager {

    public static Qs getQsInfo(Context context) {
        return QsManager.getQs(context);
    }

    public static Qs getConfig(Context context) {
        return QsManager.getQs(context);
    }

    public static Qs getUserInfo(Context context) {
        return QsManager.getQs(context);
    }

    public static String getQsId(Context context) {
        return QsManager.getQsId(context);
    }

    public static String getBrokerId(Context context) {
        return QsManager.getQsId(context);
    }

    /** The bank list is asked for per broker. */
    public static String getBankQueryParam(Context context) {
        return QsManager.getQsId(context);
    }

    public static String getUserId(Context context) {
        return KaihuPrefs.getUserId(context);
    }

    /** The opening application is known to the server by the client id it handed out. */
    public static String getApplyId(Context context) {
        return ClientCache.getClientId(context);
    }
}
