/*
 * Stand-in for Tinker's ApplicationLike (hot-patch host, not served): the delegate that
 * TinkerApplication creates and hands its lifecycle to.
 */
package com.tencent.tinker.entry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public abstract class ApplicationLike {
    private final Application application;
    /**
     * The start times, flags and result intent are stored but never read back here, whereas
     * Tinker's ApplicationLike hands them out through getters such as getTinkerFlags and
     * getTinkerResultIntent.
     */
    private final Intent tinkerResultIntent;
    private final int tinkerFlags;
    private final boolean tinkerLoadVerifyFlag;
    private final long applicationStartElapsedTime;
    private final long applicationStartMillisTime;

    public ApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                           long applicationStartElapsedTime, long applicationStartMillisTime,
                           Intent tinkerResultIntent) {
        this.application = application;
        this.tinkerFlags = tinkerFlags;
        this.tinkerLoadVerifyFlag = tinkerLoadVerifyFlag;
        this.applicationStartElapsedTime = applicationStartElapsedTime;
        this.applicationStartMillisTime = applicationStartMillisTime;
        this.tinkerResultIntent = tinkerResultIntent;
    }

    public Application getApplication() {
        return application;
    }

    public void onBaseContextAttached(Context base) {
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
