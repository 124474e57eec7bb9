/*
 * Opens the history record screen through IntentUtil and then reports success to the listener, if
 * one was given.
 */
package com.evtanix.plat.kaihu.jump;

import android.content.Context;

import com.evtanix.plat.kaihu.activity.HistoryRecordActi;
import com.evtanix.plat.kaihu.util.IntentUtil;

public class HistoryRecordJump extends Jump {

    @Override
    public void perform(Context context, JumpListener callback) {
        IntentUtil.startActivity(context, HistoryRecordActi.class);
        if(callback!=null)
            callback.onSuccess();
    }
}
