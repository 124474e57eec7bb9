package com.evtanix.plat.kaihu.manager;

import android.content.Context;

import com.evtanix.plat.kaihu.activity.BaseActivity;

/**
 * Ends the account-opening flow for a screen that is not a step of it (e.g. the video-only run).
 */
public class RequestManager {
    private final Context context;

    private RequestManager(Context context) {
        this.context = context;
    }

    public static RequestManager getInstance(Context context) {
        return new RequestManager(context);
    }

    /** Closes every screen of the flow, as the base screens' exit does. */
    public void exitFlow() {
        BaseActivity.exitAll(context);
    }
}
