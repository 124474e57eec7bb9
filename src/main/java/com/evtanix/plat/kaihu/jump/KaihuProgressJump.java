/*
 * Target that opens nothing; perform only reports failure to a listener, if one is given.
 */
package com.evtanix.plat.kaihu.jump;

import android.content.Context;

/**
 * 跳转到开户进度
 */

public class KaihuProgressJump extends Jump {


    @Override
    public void perform(Context context, JumpListener listener) {
        if (listener != null){
            listener.onFailure();
        }
    }

}
