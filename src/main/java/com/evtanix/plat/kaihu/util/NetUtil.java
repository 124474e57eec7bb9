package com.evtanix.plat.kaihu.util;

import android.content.Context;

/**
 * The network type code (0 none, 1 Wi-Fi, 2/3/4 mobile) under the name the TTS record page uses.
 */
public class NetUtil {

    public static int getNetworkType(Context context) {
        return DeviceInfoUtil.getNetworkTypeCode(context);
    }
}
