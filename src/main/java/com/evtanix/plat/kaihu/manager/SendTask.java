/*
 * An HttpTask that sends one BaseRequest and posts the outcome to the main thread through
 * MainHandler. An error, a raw response or a decoded body each go out through their own runnable.
 * Once the task is cancelled, it posts nothing for errors or decoded bodies.
 */
package com.evtanix.plat.kaihu.manager;

import app.net.request.BaseRequest;
import app.http.response.HttpResponse;
import app.download.task.HttpTask;
import app.download.task.TaskManager;
import com.evtanix.plat.kaihu.util.MainHandler;

class SendTask extends HttpTask {
    final SessionManager factory;
    final BaseRequest.ResultCallback callback;
    final BaseRequest request;

    SendTask(SessionManager factory, int reqCode, TaskManager taskManager, BaseRequest.ResultCallback callback, BaseRequest request) {
        super(reqCode, taskManager);
        this.factory = factory;
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected void execute() throws Exception {
        sendRequest(this.request);
    }

    /**
     * Always returns true, whether or not anything was posted.
     */
    @Override
    protected synchronized boolean onError(int code, String message) {
        if ((!isCancelled()) && (this.callback != null)) {
            MainHandler.runOnUiThread(new ErrorRunnable(this, code, message));
        }
        return true;
    }

    /**
     * A ResponseCallback2 callback gets the whole response, and the base handling is skipped. Any
     * other callback falls through to super.onResponse.
     */
    @Override
    protected boolean onResponse(HttpResponse response) {
        if ((!isCancelled()) && ((this.callback instanceof BaseRequest.ResponseCallback2))) {
            MainHandler.runOnUiThread(new ResponseRunnable(this, response));
            return true;
        }

        return super.onResponse(response);
    }

    /**
     * The body is decoded with the platform default charset. Always returns true, even when
     * nothing is posted.
     */
    @Override
    protected synchronized boolean parseResponse(HttpResponse response) {
        if ((!isCancelled()) && (this.callback != null)) {
            String body = new String(response.getData());
            MainHandler.runOnUiThread(new SuccessRunnable(this, body));
        }
        return true;
    }
}
