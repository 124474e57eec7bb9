package com.evtanix.plat.kaihu.manager;

import android.content.Context;

import com.evtanix.plat.kaihu.base.FeatureFlags;

/**
 * How this run is set up, asked through one instance: the alternate mode is the run as an SDK
 * inside a host app (the host launched it with its data), whose messages are another channel.
 */
public class AppConfigManager {
    private static AppConfigManager instance;
    private final Context context;

    private AppConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfigManager(context);
        }
        return instance;
    }

    public boolean isAlternateMode() {
        return FeatureFlags.isSdkMode(context);
    }
}
