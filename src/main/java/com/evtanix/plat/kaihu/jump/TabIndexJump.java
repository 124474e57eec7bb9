/*
 * Holds a tab index from BaseMainActi chosen by dispatch; perform opens nothing and reports
 * failure to the listener.
 */
package com.evtanix.plat.kaihu.jump;

import android.content.Context;

/**
 * 跳转到Tab页面
 */

public class TabIndexJump extends Jump {

    private int tabIndex;

    @Override
    public void perform(Context context, JumpListener listener) {
        if (listener !=null){
            listener.onFailure();
        }
    }

    public void setTabIndex(int index) {
        this.tabIndex = index;
    }

}
