package com.evtanix.plat.nethall.activity;

import com.evtanix.plat.kaihu.activity.VideoBeforeActi;

/**
 * 核身视频告知页
 */
public class WtVideoBeforeacti extends VideoBeforeActi {

    @Override
    protected void initVideoStatus() {
        //不做处理
    }

    @Override
    public void clickBack() {
        finish();
    }

    @Override
    protected void startVideoFlow() {
        // The queue page opens and the event is logged only when show2GWarning() returns false.
        if (!show2GWarning()) {
            goTo(WtVideoWaitActi.class);
            onEventWithQsName("kh_btn_video_start");
        }
    }
}
