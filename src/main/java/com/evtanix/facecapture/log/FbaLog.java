/*
 * Process-wide logger reached through the single instance field. Each call writes to the Android
 * log under one fixed tag, but only after setEnabled(true); otherwise it returns without logging.
 */
package com.evtanix.facecapture.log;

import android.util.Log;

import org.jetbrains.annotations.NotNull;

public final class FbaLog {
    public static final FbaLog instance = new FbaLog();
    /**
     * Static, so one switch covers every caller at once. Logging starts off.
     */
    private static boolean enabled = false;

    private FbaLog() {
    }

    public final void debug(@NotNull String str) {
        if (!enabled) {
            return;
        } else {
            Log.d("Face-Bio-Assay", str);
        }
    }

    public final void error(@NotNull String str) {
        if (!enabled) {
            return;
        } else {
            Log.e("Face-Bio-Assay", str);
        }
    }

    public final void info(@NotNull String str) {
        if (!enabled) {
            return;
        } else {
            Log.i("Face-Bio-Assay", str);
        }
    }

    public final void setEnabled(boolean enabled) {
        FbaLog.enabled = enabled;
    }

}
