/*
 * Sets the status bar colour from the broker's H5 settings, or lets DisplayUtil choose
 * automatically.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.view.Window;

import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.QsMgr;

public class StatusBarUtil {
    public static void updateStatusBarColor(Activity activity) {
        BrokerInfo.H5Info h5Info = QsMgr.getQs(activity).getKhH5();
        // A colour of 0 counts as unset, the same as having no H5 info.
        if (h5Info == null || h5Info.getH5Color() == 0) {
            DisplayUtil.setStatusBarColorAuto(activity.getWindow(), false);
        } else {
            DisplayUtil.setStatusBarColor(activity.getWindow(), h5Info.getH5Color());
        }
    }

    /**
     * DisplayUtil.setStatusBarColor under the name the Zego video page uses.
     */
    public static void setStatusBarColor(Window window, int color) {
        DisplayUtil.setStatusBarColor(window, color);
    }
}
