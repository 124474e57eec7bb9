package com.evtanix.plat.kaihu.manager;

import android.content.Context;

/**
 * Per-broker switches of the information pages, from the broker tables DeviceUtil keeps:
 * customised brokers offer a free-text "other" entry in the multi-choice lists, special brokers
 * require it.
 */
public class AccountConfig {

    public static boolean isOtherInputEnabled(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isOtherInputRequired(Context context) {
        return DeviceUtil.isSpecial(context);
    }
}
