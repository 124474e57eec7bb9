/*
 * Routes task callbacks for QsDetailActi. On an error whose retcode equals the activity's taskId,
 * it shows the error pager. On success of task 8451, it stores the returned Qs in the activity and
 * through QsManager, then builds the broker views and header.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;

import app.download.task.ErrorDisplayHandler;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.Qs;

class QsDetailHandler extends ErrorDisplayHandler {

    final QsDetailActi activity;

    QsDetailHandler(QsDetailActi acti, Context context) {
        super(context);
        this.activity = acti;
    }

    @Override
    public void handleError(int taskId, int retcode, Object data) {
        super.handleError(taskId, retcode, data);

        if (retcode == activity.taskId) {
            activity.showErrorPager(data);
        }
    }

    @Override
    public void handleMessage(int taskId, int retcode, Object data) {
        super.handleMessage(taskId, retcode, data);

        if (taskId == 8451) {
            activity.dismissProgressDialog();

            // The cast expects task 8451 to deliver a Qs. activity.qs is set here because
            // initQsViews and initHeader run after it.
            activity.qs = (Qs) data;
            QsManager.saveQs(activity.that, activity.qs);
            activity.initQsViews();
            activity.initHeader();
        }

    }
}
