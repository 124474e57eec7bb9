package com.evtanix.plat.kaihu.base;

/**
 * Which build runs: the standalone app, or the plugin loaded inside the host (PluginUtils).
 */
public class AppVariant {

    public static boolean isStandaloneApp() {
        return !PluginUtils.isPluginMode();
    }
}
