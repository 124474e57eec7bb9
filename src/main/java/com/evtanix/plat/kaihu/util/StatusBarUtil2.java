package com.evtanix.plat.kaihu.util;

import android.view.Window;

/**
 * DisplayUtil.setStatusBarColor under the name the Zego video page uses.
 */
public class StatusBarUtil2 {

    public static void setStatusBarColor(Window window, int color) {
        DisplayUtil.setStatusBarColor(window, color);
    }
}
