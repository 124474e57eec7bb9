/*
 * Reads and wipes the private shared-preferences file named client. getReferrerNo returns null
 * when no referrer number is stored. clearClientPrefs removes every key in that file and commits
 * synchronously, so the next read sees null.
 */
package com.evtanix.plat.kaihu.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

public class ClientPrefs {
    private static final String FILE_CLIENT = "client";
    private static final String REFERRER_NO = "referrer_no";
    public static String getReferrerNo(Context context) {
        SharedPreferences sperf = context.getSharedPreferences(FILE_CLIENT, Context.MODE_PRIVATE);
        return sperf.getString(REFERRER_NO, null);
    }

    public static void clearClientPrefs(Context context) {
        SharedPreferences sperf = context.getSharedPreferences(FILE_CLIENT,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sperf.edit();
        editor.clear();
        editor.commit();
    }
}
