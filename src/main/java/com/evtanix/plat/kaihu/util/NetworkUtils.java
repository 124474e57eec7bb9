package com.evtanix.plat.kaihu.util;

import android.content.Context;

/**
 * CommonUtil.isNetworkAvailable under the name the video page uses.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return CommonUtil.isNetworkAvailable(context);
    }
}
