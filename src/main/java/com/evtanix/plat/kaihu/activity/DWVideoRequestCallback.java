package com.evtanix.plat.kaihu.activity;

import android.content.Context;

import com.common.base.task.TaskHandler;
import com.evtanix.plat.kaihu.model.VideoParams;

/**
 * Answers of the video service request: each queue position (3073) is shown, the agent's room
 * (3074) starts the video session, a full or closed video service (3078, 3080) offers the
 * hotline. A failed request (its text is shown) is reported as a failed service login and the
 * page closes.
 */
class DWVideoRequestCallback extends TaskHandler {
    final DWVideoActivity activity;

    DWVideoRequestCallback(DWVideoActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void handleMessage(int what, int arg1, Object obj) {
        super.handleMessage(what, arg1, obj);
        if (what == 3073) {
            activity.onQueueWaiting((Integer) obj);
        } else if (what == 3074) {
            DWVideoActivity.createVideoSession(activity, (VideoParams) obj);
        } else if (what == 3078 || what == 3080) {
            DWVideoActivity.showServerErrorDialog(activity, what);
        }
    }

    @Override
    public void handleError(int what, int arg1, Object obj) {
        super.handleError(what, arg1, obj);
        DWVideoActivity.reportResultCode(activity, "4");
        activity.finish();
    }
}
