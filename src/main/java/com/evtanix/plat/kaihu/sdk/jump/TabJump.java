/*
 * Jump that holds a tab resource id from setResId. Its execute reports failure to any given
 * listener without reading that id.
 */
package com.evtanix.plat.kaihu.sdk.jump;

import android.content.Context;

/**
 * 跳转到Tab
 */
public class TabJump extends Jump {
    private int resId;

    @Override
    public void execute(Context context, JumpListener listener) {
        if (listener != null) {
            listener.onFailure();
        }
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
