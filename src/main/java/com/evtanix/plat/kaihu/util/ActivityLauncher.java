package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.content.Intent;

/**
 * Page starts under the names the views and H5 tasks use; they go through IntentUtil, which
 * starts a component intent as a plugin page when plugin mode is on.
 */
public class ActivityLauncher {

    public static void start(Context context, Intent intent) {
        IntentUtil.startIntent(context, intent);
    }

    public static void startForResult(Context context, Intent intent, int requestCode) {
        IntentUtil.startIntentForResult(context, intent, requestCode);
    }

    /**
     * Straight to the plugin manager; returns its result code (0 = started, -1 = failed).
     */
    public static int launch(Context context, Intent intent, int requestCode) {
        return IntentUtil.startPluginActivityForResult(context, intent, requestCode);
    }
}
