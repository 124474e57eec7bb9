/*
 * Caps a ConfirmDialog's window height at two thirds of the screen. On each layout change it
 * compares the laid-out height with that limit. When the content is taller, it sets the window's
 * height attribute to the limit.
 */
package com.evtanix.plat.kaihu.view;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.evtanix.plat.kaihu.util.DisplayUtils;
import com.evtanix.plat.kaihu.util.Logger2;

/**
 * 限制dialog的高度
 *
 */
class DialogLayoutChangeListener implements View.OnLayoutChangeListener {
    
    final ConfirmDialog dialog;
    
    DialogLayoutChangeListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Logger2.log("ConfirmDialog", "onLayoutChange top " + top + " bottom " + bottom);
        int[] r = DisplayUtils.getScreenSize(dialog.getContext());
        
        // r[1] is used as the screen height, with integer arithmetic: 1920 gives maxHei 1280.
        int maxHei = r[1] * 2 / 3;
        Logger2.log("ConfirmDialog", "maxHei " + maxHei);
        // The 20-pixel slack means content of 1290 with a limit of 1280 is left alone and 1301 is
        // clamped; after clamping, the height equals the limit and so stops triggering this
        // branch.
        if ( (bottom - top) > maxHei + 20) {
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();	
	        DisplayMetrics d = new DisplayMetrics();
	        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
	        p.height = (int) (maxHei);     // 高度设置为屏幕的2/3
	        dialog.getWindow().setAttributes(p);     //设置生效
        }
    }
    
}
