package com.evtanix.plat.kaihu.util;

import android.content.Context;

/**
 * DisplayUtil.dpToPx under the name the video waiting page uses.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return DisplayUtil.dpToPx(context, dp);
    }
}
