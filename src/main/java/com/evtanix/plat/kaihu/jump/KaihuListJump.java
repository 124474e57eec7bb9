/*
 * Opens KaihuListActi and reports success once the start request is made; dispatch builds it for
 * PageKaihuList only when AppContextUtil.isAvailable(null) is true.
 */
package com.evtanix.plat.kaihu.jump;

import android.content.Context;

import com.evtanix.plat.kaihu.activity.KaihuListActi;
import com.evtanix.plat.kaihu.util.IntentUtil;

/**
 * 跳转到开户列表
 */

public class KaihuListJump extends Jump {

    @Override
    public void perform(Context context, JumpListener listener) {
        IntentUtil.startActivity(context, KaihuListActi.class);
        if(listener != null){
            listener.onSuccess();
        }
    }

}
