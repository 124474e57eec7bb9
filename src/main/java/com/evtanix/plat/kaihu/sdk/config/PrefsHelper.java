/*
 * Reads and writes string values in any private shared-preferences file the caller names. Each put
 * commits synchronously, and getString returns devValue only when the key is absent.
 */
package com.evtanix.plat.kaihu.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private static SharedPreferences.Editor editor(Context context, String fileName) {
        return prefs(context, fileName).edit();
    }

    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String fileName, String key, String value) {
        editor(context, fileName).putString(key, value).commit();
    }

    public static String getString(Context context, String fileName, String key, String devValue) {
        return prefs(context, fileName).getString(key, devValue);
    }

}
