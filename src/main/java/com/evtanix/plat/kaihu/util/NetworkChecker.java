package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.storage.AppPaths;

/**
 * Online ("net") opening of a limited broker's banks.
 */
public class NetworkChecker {

    /**
     * True when the user left the limited-bank prompt of the current broker to open the bank
     * online (the broker's id was kept as the limited channel) and has come back: a bank that needs
     * its password may then be chosen.
     */
    public static boolean isNetOpenEnabled(Context context) {
        String channel = AppPaths.getLimitedChannel(context);
        return !TextUtils.isEmpty(channel) && channel.equals(DeviceUtil.getQsId(context));
    }
}
