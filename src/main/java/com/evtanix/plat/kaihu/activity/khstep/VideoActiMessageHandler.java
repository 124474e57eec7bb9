/*
 * Routes download-task callbacks to VideoActi. Every error dismisses the progress dialog, error
 * code 23 also finishes the activity, and false is always returned. For messages, type 3079 with
 * the payload "1" dismisses the dialog, reports the video result and finishes. Type 3084 with a
 * String payload is shown as a text message with a fixed label when messageView exists. Types 5890
 * to 5892 and all other types do nothing.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.content.Context;

import app.download.task.ErrorDisplayHandler;

class VideoActiMessageHandler extends ErrorDisplayHandler {
    final VideoActi activity;

    VideoActiMessageHandler(VideoActi videoActi, Context context) {
        super(context);
        activity = videoActi;
    }

    @Override
    public boolean handleError(int downloadType, int failCount, int errorCode, int fileNo, Object
            info) {
        activity.dismissProgressDialog();
        if (errorCode == 23) {
            activity.finish();
        }
        return false;
    }

    @Override
    public void handleMessage(int type, int status, Object obj) {
        if (type == 3079) {
            if (obj != null) {
                if ("1".equals(obj)) {
                    activity.dismissProgressDialog();
                    activity.reportVideoResult();
                    activity.finish();
                }
            }
        } else if (type == 5892) {
        } else if (type == 5890) {
        } else if (type == 5891) {
        } else if (type == 3084 && obj instanceof String) {
            if (activity.messageView != null) {
                activity.handleTextMessage("客服证书编号：" + (String) obj);
            }
        }
    }
}
