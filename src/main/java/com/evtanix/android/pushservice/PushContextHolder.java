package com.evtanix.android.pushservice;

import android.content.Context;

/**
 * The application context of the running PushService (null while it is not running).
 */
public class PushContextHolder {
    private static final PushContextHolder instance = new PushContextHolder();
    private volatile Context context;

    public static PushContextHolder getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
