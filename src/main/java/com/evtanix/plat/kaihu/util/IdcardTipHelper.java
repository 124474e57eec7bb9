package com.evtanix.plat.kaihu.util;

import android.content.Context;

/**
 * InfoDialogs.showInfo under the name the uploadimg views use.
 */
public class IdcardTipHelper {

    public static void showTip(Context context, boolean front) {
        InfoDialogs.showInfo(context, front);
    }
}
