/*
 * Reads and writes one string in a named private SharedPreferences file; a missing key reads as an
 * empty string, and writes apply asynchronously.
 */
package com.zenvivo.recognize.library.util;

import android.content.Context;

public class PrefsUtil {

    public static String getString(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
