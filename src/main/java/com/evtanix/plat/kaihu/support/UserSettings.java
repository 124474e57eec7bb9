/*
 * Holds debug and feature switches read once from KaihuPrefs when the shared instance is first
 * built, each defaulting to false. Later preference changes are not seen until releaseInstance
 * drops the instance and the next getInstance reads them again.
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;

public class UserSettings {

    private boolean openLog;
    private boolean enableLeakCanary;
    private boolean openUmengLog;
    private boolean openHeaderLog;
    private boolean simpleVersion;
    private boolean whiteDevice;
    private boolean httpclient;
    private boolean uiMonitor;
    private boolean errorLocation;

    /**
     * Filled from the test-server preference, not a login preference.
     */
    private boolean isLoginEnabled;

    private static volatile UserSettings inst;

    private UserSettings(Context con) {
        isLoginEnabled = KaihuPrefs.isTestServer(con, false);
        openLog = KaihuPrefs.isOpenLog(con, false);
        enableLeakCanary = KaihuPrefs.isLeakCanaryEnabled(con, false);
        openUmengLog = KaihuPrefs.isUmengLogEnabled(con, false);
        openHeaderLog = KaihuPrefs.isHeaderLogEnabled(con, false);
        simpleVersion = KaihuPrefs.isSimpleVersion(con, false);
        whiteDevice = KaihuPrefs.isWhiteDevice(con, false);
        httpclient = KaihuPrefs.isHttpClient(con, false);
        uiMonitor = KaihuPrefs.isUiMonitor(con, false);
        errorLocation = KaihuPrefs.isErrorLocation(con, false);

    }

    private void clear() {

    }

    /**
     * Double-checked locking on a volatile field; the Context is read only on the call that
     * creates the instance.
     */
    public static UserSettings getInstance(Context con) {
        if (inst == null) {
            synchronized (UserSettings.class) {
                if (inst == null) {
                    inst = new UserSettings(con);
                }
            }
        }
        return inst;
    }

    public static void releaseInstance() {
        if (inst != null) {
            inst.clear();
            inst = null;
        }
    }

    /**
     * Creates the instance on first use, so the Context must be usable here.
     */
    public static boolean isLoginEnabledStatic(Context con) {
        return getInstance(con).isLoginEnabledFlag();
    }

    public boolean isEnableLeakCanary() {
        return enableLeakCanary;
    }

    public boolean isErrorLocation() {
        return errorLocation;
    }

    public boolean isOpenLog() {
        return openLog;
    }

    public boolean isOpenUmengLog() {
        return openUmengLog;
    }


    public boolean isLoginEnabledFlag() {
        return isLoginEnabled;
    }

    public boolean isWhiteDevice() {
        return whiteDevice;
    }

}
