/*
 * Sorts the replies to QueryProgressActi's requests by the task id stored when each reply arrives.
 * The picture-code request is checked first and leaves the progress dialog alone. Every other
 * reply closes the dialog, and then the SMS code or the progress query is handled.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.graphics.Bitmap;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.ProgressResult;
import com.evtanix.plat.kaihu.net.AccountRequest;

/**
 * Answers of QueryProgressActi, told apart by task id: the picture code, the SMS code request (a
 * refused one stops the countdown and draws a new picture), then the verification that carries the
 * ProgressResult and opens the result screen.
 */
class QueryProgressHandler extends AccountRequest {
    final QueryProgressActi activity;
    /**
     * Task id of the reply being handled; onSuccess and onError compare it with the activity's
     * ids.
     */
    private int taskId;

    QueryProgressHandler(QueryProgressActi activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void handleMessage(int what, int taskId, Object obj) {
        // Stored before the superclass runs, so that the result callbacks see this reply's id.
        this.taskId = taskId;
        super.handleMessage(what, taskId, obj);
    }

    @Override
    public void handleError(int what, int taskId, Object obj) {
        this.taskId = taskId;
        super.handleError(what, taskId, obj);
    }

    @Override
    public void onSuccess(int requestId, Object data) {
        if (taskId == activity.phoneTaskId) {
            // Anything other than a bitmap, null included, puts the picture-code image into its
            // retry state.
            if (data instanceof Bitmap) {
                activity.phoneVerLayout.showPicCodeIvBitmap((Bitmap) data);
            } else {
                activity.phoneVerLayout.showPicCodeIvRetry();
            }
            return;
        }
        activity.dismissProgressDialog();
        if (taskId == activity.authTaskId) {
            activity.phoneVerLayout.sendAuthCodeSucc();
        } else if (data instanceof ProgressResult) {
            activity.progressResult = (ProgressResult) data;
            activity.goToResult();
        }
    }

    @Override
    public void onError(int errCode, String errMsg, Object response) {
        if (taskId == activity.phoneTaskId) {
            activity.phoneVerLayout.showPicCodeIvRetry();
            return;
        }
        activity.dismissProgressDialog();
        super.onError(errCode, errMsg, response);
        if (taskId != activity.authTaskId) {
            activity.showErrorDialog(R.string.query_progress_failed, R.string.kaihu_ok);
        } else {
            activity.phoneVerLayout.stopTimer();
            activity.loadPicCode();
        }
    }
}
