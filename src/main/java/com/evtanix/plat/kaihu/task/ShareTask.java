/*
 * Fetches share content from getAboutShare. In mode 1, the only mode create sets, it builds a
 * Share from the whole response JSON and posts it as message 15362. Success is judged by error_no
 * through BaseResponseTask, including its login-expiry and in-progress handling.
 */
package com.evtanix.plat.kaihu.task;

import android.content.Context;

import com.evtanix.plat.kaihu.model.Share;
import com.evtanix.plat.kaihu.net.ApiRequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.request.HttpRequest;
import app.net.task.TaskManager;

public class ShareTask extends BaseResponseTask {

    private Context requestContext;

    protected ShareTask(Context context, TaskManager mTaskManager) {
        super(context, 60, mTaskManager);
    }

    public static ShareTask create(Context context, TaskManager mTaskManager) {
        ShareTask pTask = new ShareTask(context, mTaskManager);
        pTask.subType = 1;
        // requestContext holds the same context as the inherited field, and it is what execute
        // passes to the request.
        pTask.requestContext = context;
        return pTask;
    }

    @Override
    protected boolean handleData(JSONObject json) {
        // A Share is created for every mode but filled and sent only in mode 1. A parse error goes
        // to handleException, and the method still returns true.
        Share share = new Share();
        if (subType == 1) {
            try {
                share.initizlize(json);
                sendMessage(15362, share);
            } catch (JSONException e) {
                e.printStackTrace();
                handleException(e);
            }
        }
        return true;
    }

    @Override
    protected void execute() throws Exception {
        if (subType == 1) {
            HttpRequest request = ApiRequestFactory.getInstance().getAboutShare(requestContext);
            handleRequest(request);
        }
    }
}
