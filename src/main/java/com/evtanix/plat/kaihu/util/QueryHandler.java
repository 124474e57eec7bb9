/*
 * Receives the outcome of a query for one Qs. A message of type 8452 carries a JSON string that is
 * stored in resultMap under the Qs id, while an error stores nothing. Both paths then call
 * proceedAfterQuery and hide the activity's progress dialog, and other message types are ignored.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;

import app.download.task.ErrorDisplayHandler;

import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.jump.JumpCallback;
import com.evtanix.plat.kaihu.model.Qs;

import java.util.Map;

final class QueryHandler extends ErrorDisplayHandler {

    final Map resultMap;
    final Qs qs;
    final BaseActivity activity;
    final Context context;
    final JumpCallback dataCallback;

    QueryHandler(Context context, Map resultMap, Qs qs, BaseActivity activity, Context applicationContext, JumpCallback dataCallback) {
        // The base class gets the passed context, while the context field holds the separate
        // applicationContext argument.
        super(context);
        this.resultMap = resultMap;
        this.qs = qs;
        this.activity = activity;
        this.context = applicationContext;
        this.dataCallback = dataCallback;
    }

    @Override
    public void handleError(int code, int arg, Object obj) {
        AppUtils.proceedAfterQuery(activity, context, qs, dataCallback);
        if (activity != null) {
            activity.dismissProgressDialog();
        }
    }

    @Override
    public void handleMessage(int msgType, int arg, Object obj) {
        if (msgType == 8452) {
            final String json = (String) obj;
            // Stored before proceedAfterQuery runs, so anything that reads resultMap during that
            // call sees this entry.
            resultMap.put(qs.getQsId(), json);
            AppUtils.proceedAfterQuery(activity, context, qs, dataCallback);
            if (activity != null) {
                activity.dismissProgressDialog();
            }
        }
    }
}
