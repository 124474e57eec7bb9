package com.evtanix.plat.kaihu.jump;

import android.content.Context;

/**
 * 跳转到开户列表
 */

public class KaihuListJump extends Jump {

    @Override
    public void perform(Context context, JumpListener listener) {
        if(listener != null){
            listener.onFailure();
        }
    }

}
