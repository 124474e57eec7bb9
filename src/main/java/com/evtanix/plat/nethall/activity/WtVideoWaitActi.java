/*
 * Video queue page of the entrust flow. It requests a queue slot through the page's task callback
 * and cancels with no callback. When a video is ready, it opens WtVideoActi with the VideoParams
 * and closes itself.
 */
package com.evtanix.plat.nethall.activity;

import com.evtanix.plat.kaihu.activity.VideoWaitingActi;
import com.evtanix.plat.kaihu.model.VideoParams;

/**
 * 委托视频排队页。
 *
 */
public class WtVideoWaitActi extends VideoWaitingActi {

    protected boolean autoStart = true;

    @Override
    protected void setupContent() {
        addTaskId(manager.requestVideoQueue(getTaskCallback()));
    }

    @Override
    protected void cancelSingleVideo() {
        manager.cancelVideoQueue(null);
    }

    @Override
    protected void gotoVideo(Object data) {
        goTo(WtVideoActi.createIntent(that, (VideoParams) data));
        finish();
    }
}
