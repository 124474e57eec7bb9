/*
 * Reads and writes single string values in a private preferences file named by the caller.
 */
package app.recognize.util;

import android.content.Context;

/**
 * String values kept in a named SharedPreferences file.
 */
public class PreferenceStore {

    public static String getString(Context context, String file, String key) {
        // A key that was never written reads as "" rather than null.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
