package com.evtanix.plat.kaihu.storage;

import android.content.Context;

/**
 * The client info of the current opening: drops the client id so the next flow asks the server
 * for a fresh one; the referrer number is kept.
 */
public class ClientInfoCache extends ClientCache {

    public static void clearClientInfo(Context context) {
        prefs(context).edit().remove(KEY_CLIENT_ID).commit();
    }
}
