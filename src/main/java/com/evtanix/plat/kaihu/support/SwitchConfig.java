package com.evtanix.plat.kaihu.support;

import android.content.Context;

/**
 * The debug switches under the names the screens use; the values are UserSettings' (read once
 * from the "kaihu" preferences).
 */
public class SwitchConfig {
    private final UserSettings settings;

    private SwitchConfig(UserSettings settings) {
        this.settings = settings;
    }

    public static SwitchConfig getInstance(Context con) {
        return new SwitchConfig(UserSettings.getInstance(con));
    }

    public static boolean isLoginEnabledStatic(Context con) {
        return UserSettings.isLoginEnabledStatic(con);
    }

    public boolean isLoginEnabledFlag() {
        return settings.isLoginEnabledFlag();
    }

    /**
     * The "wh" device-id prefix is for white-listed test devices.
     */
    public boolean isFlagHEnabled() {
        return settings.isWhiteDevice();
    }
}
