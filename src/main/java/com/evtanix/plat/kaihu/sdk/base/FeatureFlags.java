/*
 * Holds one global feature switch; isEnabled always returns false.
 */
package com.evtanix.plat.kaihu.sdk.base;

/**
 * 功能开关
 */
public class FeatureFlags {

    public static boolean isEnabled() {
        return false;
    }
}
