/*
 * Dismisses SubCommentActi's progress dialog whenever a task reports back; errors are also shown
 * by the parent handler, and a message from task 11266 toasts the submit-success text and closes
 * the page.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;

import app.download.task.ErrorDisplayHandler;

import com.evtanix.plat.kaihu.R;

class SubCommentHandler extends ErrorDisplayHandler {
    final SubCommentActi activity;

    SubCommentHandler(SubCommentActi activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void handleError(int taskId, int errCode, Object source) {
        super.handleError(taskId, errCode, source);
        activity.dismissProgressDialog();
    }

    @Override
    public void handleMessage(int taskId, int id, Object data) {
        activity.dismissProgressDialog();
        // Messages from any other task id only dismiss the dialog.
        if (taskId == 11266) {
            activity.toast(R.string.comment_submit_success);
            activity.finish();
        }
    }
}
