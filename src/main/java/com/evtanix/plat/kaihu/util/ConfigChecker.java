package com.evtanix.plat.kaihu.util;

import android.content.Context;

import com.evtanix.plat.kaihu.manager.AccountManager;

/**
 * Broker switches asked under the names the bank step uses.
 */
public class ConfigChecker {

    /** The broker signs the bank contracts on the device without first asking for a sign code. */
    public static boolean canSignDirectly(Context context) {
        return AccountManager.isDirectSign(context);
    }
}
