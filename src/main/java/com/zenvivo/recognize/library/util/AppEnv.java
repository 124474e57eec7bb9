/*
 * Holds one application Context in a process-wide singleton. getContext returns null until init
 * has run.
 */
package com.zenvivo.recognize.library.util;

import android.content.Context;

/**
 * Holds the application context handed to AsrSdk.init.
 */
public class AppEnv {
    private static final AppEnv instance = new AppEnv();
    private Context context;

    public static AppEnv getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
