/* Stand-in for the AnyChat SDK's log switch (vendor code, not served): writes to logcat when enabled. */
package com.soltetra.anychat.main;

import android.util.Log;

public class AnyChatJournal {
    private static boolean sEnabled;

    public static void enable(boolean enabled) {
        sEnabled = enabled;
    }

    public static void error(String message) {
        if (sEnabled) {
            Log.e("AnyChat", message);
        }
    }

    public static void debug(String message) {
        if (sEnabled) {
            Log.d("AnyChat", message);
        }
    }
}
