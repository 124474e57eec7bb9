package com.evtanix.plat.nethall.activity;

import com.evtanix.plat.kaihu.activity.VideoBeforeActi;

/**
 * 核身视频告知页
 */
public class WtVideoBeforeacti extends VideoBeforeActi {

    @Override
    protected void onPageShow() {
        //不做处理
    }

    @Override
    protected void onBack() {
        finish();
    }

    @Override
    protected void onStartClick() {
        // The queue page opens and the event is logged only when interceptStart() returns false.
        if (!interceptStart()) {
            goTo(WtVideoWaitActi.class);
            onEventWithQsName("kh_btn_video_start");
        }
    }
}
