/*
 * Receives task results for MsgDetailActivity through ErrorDisplayHandler callbacks on the given
 * Looper. Both the error and success paths close the activity's progress dialog. Only a success
 * for task 11267 that carries a CommentDetail reaches showDetail.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.os.Looper;

import app.download.task.ErrorDisplayHandler;
import com.evtanix.plat.kaihu.model.CommentDetail;

class MsgDetailHandler extends ErrorDisplayHandler {

    final MsgDetailActivity activity;

    MsgDetailHandler(MsgDetailActivity activity, Context context, Looper looper) {
        super(context, looper);
        this.activity = activity;
    }

    @Override
    public void handleError(int taskId, int retcode, Object data) {
        // Base error handling runs first; the dialog is closed after it.
        super.handleError(taskId, retcode, data);
        activity.dismissProgressDialog();
    }

    @Override
    public void handleMessage(int taskId, int retcode, Object data) {
        activity.dismissProgressDialog();

        // The instanceof check also rejects null data, so a null result only dismisses the dialog.
        if(taskId == 11267 && data instanceof CommentDetail) {
            CommentDetail result = (CommentDetail) data;
            activity.showDetail(result);
        }
    }
}
