/*
 * Jump callback for the history record screen: on failure it sets clickable back to true so the
 * user can try again, and on success it finishes the activity.
 */
package com.evtanix.plat.kaihu.activity;

import com.evtanix.plat.kaihu.jump.JumpCallback;

/**
 * 跳转回调
 */
class HistoryRecordCallback implements JumpCallback {

    final HistoryRecordActi activity;

    HistoryRecordCallback(HistoryRecordActi base) {
        activity = base;
    }

    @Override
    public void onFailure() {
        activity.clickable = true;
    }

    @Override
    public void onSuccess() {
        activity.finish();
    }
}
