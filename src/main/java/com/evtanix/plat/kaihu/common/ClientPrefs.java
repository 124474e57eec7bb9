package com.evtanix.plat.kaihu.common;

import android.content.Context;

import com.evtanix.plat.kaihu.storage.ClientCache;

/**
 * The older name of storage.ClientCache: the same "client" file and keys.
 */
public class ClientPrefs extends ClientCache {

    public static void saveClientId(Context context, String clientId) {
        setClientId(context, clientId);
    }

    public static String getRecommendNo(Context context) {
        return getReferrerNo(context);
    }
}
