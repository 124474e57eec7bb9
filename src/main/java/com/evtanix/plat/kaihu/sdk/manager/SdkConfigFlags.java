/*
 * Holds ten boolean flags read once from KaihuPrefs when the single instance is first created, and
 * answers from that snapshot afterwards. getInstance creates the instance lazily and release drops
 * it. The next getInstance call reads the preferences again, so preference changes are seen only
 * after a release.
 */
package com.evtanix.plat.kaihu.sdk.manager;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;

/**
 * 功能描述: SDK配置标志
 */
public class SdkConfigFlags {
    private static volatile SdkConfigFlags instance;


    private boolean loginEnabled, pushEnabled, accountEnabled, smsEnabled;
    private boolean locationEnabled, cameraEnabled, storageEnabled, notifyEnabled;
    private boolean contactsEnabled, cacheEnabled;

    /**
     * Each flag copies one KaihuPrefs reading, and every call passes false as its second argument.
     */
    private SdkConfigFlags(Context ctx) {
        loginEnabled = KaihuPrefs.isTestServer(ctx, false);
        accountEnabled = KaihuPrefs.isOpenLog(ctx, false);
        pushEnabled = KaihuPrefs.isLeakCanaryEnabled(ctx, false);
        locationEnabled = KaihuPrefs.isUmengLogEnabled(ctx, false);


        cameraEnabled = KaihuPrefs.isHeaderLogEnabled(ctx, false);
        storageEnabled = KaihuPrefs.isSimpleVersion(ctx, false);
        notifyEnabled = KaihuPrefs.isWhiteDevice(ctx, false);
        contactsEnabled = KaihuPrefs.isHttpClient(ctx, false);
        smsEnabled = KaihuPrefs.isUiMonitor(ctx, false);
        cacheEnabled = KaihuPrefs.isErrorLocation(ctx, false);
    }

    private void clearState() {
    }

    public static void release() {
        if (instance != null) {
            instance.clearState();
            instance = null;
        }
    }

    /**
     * The context is used only by the call that creates the instance. The second null check under
     * the lock stops two threads that both saw null from each building one, and volatile makes the
     * assigned instance visible to other threads.
     */
    public static SdkConfigFlags getInstance(Context ctx) {
        if (instance == null) {
            synchronized (SdkConfigFlags.class) {
                if (instance == null) {
                    instance = new SdkConfigFlags(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Creates the instance from this context if none exists yet.
     */
    public static boolean checkLoginEnabled(Context context) {
        return getInstance(context).isLoginEnabled();
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isAccountEnabled() {
        return accountEnabled;
    }

    public boolean isLoginEnabled() {
        return loginEnabled;
    }

    public boolean isSmsEnabled() {
        return smsEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }
}
