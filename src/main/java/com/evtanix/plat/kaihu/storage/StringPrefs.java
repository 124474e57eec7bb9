package com.evtanix.plat.kaihu.storage;

import android.content.Context;

/**
 * A string kept in a named preferences file of its own (e.g. the hardware id in
 * "hardwareinfo.dat").
 */
public class StringPrefs {

    public static String getString(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
