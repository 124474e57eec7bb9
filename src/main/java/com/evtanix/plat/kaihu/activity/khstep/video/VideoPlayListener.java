/*
 * Routes task callbacks to the video activity, changing its button, upload view and state field
 * and then refreshing the button text. Errors on the activity's own task re-enable the button,
 * while errors on other tasks only dismiss the progress dialog.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.content.Context;

import app.download.task.ErrorDisplayHandler;
import com.evtanix.plat.kaihu.R;

class VideoPlayListener
        extends ErrorDisplayHandler {

    final VideoPlayActi activity;

    VideoPlayListener(VideoPlayActi baseActi, Context app_context) {
        super(app_context);
        this.activity = baseActi;
    }

    @Override
    public void handleError(int errcode, int taskId, Object obj) {
        // The base handler runs before any of the activity's controls change.
        super.handleError(errcode, taskId, obj);
        // Only a task id equal to activity.taskId resets the upload controls.
        if (taskId == activity.taskId) {
            activity.actionButton.setClickable(true);
            activity.uploadView.setState(3);
            activity.state = 2;
            activity.updateButtonText();
        } else {
            activity.dismissProgressDialog();
        }

    }

    @Override
    public void handleMessage(int msgid, int taskId, Object obj) {
        // Message 10753 re-enables the button, sets state 1 and queries the result, 7937 reports
        // the step and finishes the activity, and any other id is ignored.
        if (msgid == 10753) {
            activity.actionButton.setClickable(true);
            activity.uploadView.setState(2);
            activity.state = 1;
            activity.updateButtonText();
            activity.queryVideoResult();
            activity.onEventWithQsName("kh_click_video_result");
        } else if (msgid == 7937) {
            activity.dismissProgressDialog();
            activity.toast(R.string.verify_done);
            activity.reportKhStep("video_result");
            activity.finish();
        }
    }


}
