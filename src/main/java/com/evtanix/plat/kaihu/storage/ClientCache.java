package com.evtanix.plat.kaihu.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The private "client" preferences file: the account-opening client id the server hands out and
 * the referrer (recommend) number.
 */
public class ClientCache {
    protected static final String FILE_CLIENT = "client";
    protected static final String KEY_CLIENT_ID = "client_id";
    protected static final String REFERRER_NO = "referrer_no";

    protected static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_CLIENT, Context.MODE_PRIVATE);
    }

    public static void setClientId(Context context, String clientId) {
        prefs(context).edit().putString(KEY_CLIENT_ID, clientId).commit();
    }

    /**
     * Empty string, not null, when no client id has been stored.
     */
    public static String getClientId(Context context) {
        return prefs(context).getString(KEY_CLIENT_ID, "");
    }

    /**
     * Returns null when no referrer number has been stored.
     */
    public static String getReferrerNo(Context context) {
        return prefs(context).getString(REFERRER_NO, null);
    }

    /**
     * Erases every key in the "client" file.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }
}
