/*
 * Handles a continue click by logging the click event through the activity's base-class event
 * hook, then asking the activity to upload the video.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.view.View;

import com.evtanix.plat.kaihu.activity.BaseAbsActivity;

class ContinueClickListener implements View.OnClickListener {
    final BaseVideoRecordActi activity;

    ContinueClickListener(BaseVideoRecordActi acti) {
        activity = acti;
    }

    @Override
    public void onClick(View v) {
        ((BaseAbsActivity) activity).onEventWithNothing("g_spjz_dxsp_btn_continue");
        activity.uploadVideo();
    }
}
