/*
 * Target that opens nothing: perform only reports failure to the listener.
 */
package com.evtanix.plat.kaihu.jump;

import android.content.Context;

/**
 * 参与抽奖活动
 */

public class AwardJump extends Jump {

    @Override
    public void perform(Context context, JumpListener listener) {
        if(listener != null){
            listener.onFailure();
        }
    }

}
