package com.evtanix.plat.kaihu.task;

import android.content.Context;

import com.base.task.callback.TaskCallback;
import com.evtanix.plat.kaihu.net.EncryptInterceptor;
import com.evtanix.plat.kaihu.request.BaseKaihuRequest;

import org.json.JSONObject;

import app.download.task.TaskManager;
import app.net.client.HttpClientFactory;

/**
 * Base of the tasks made with their handler (the liveness photo uploads): onTask does the work
 * and may post one request (sendRequest); an answer with error_no "0" goes to
 * handleSuccessResponse. notifyMessage and notifyError report to the handler. start() runs the
 * task on the engine these tasks share.
 */
public abstract class BaseTask extends BaseKaihuRequest {
    private static TaskManager engine;

    protected Context mCon;

    protected BaseTask(Context context, int type, TaskCallback handler) {
        super(context, type, engine(context));
        mCon = context;
        setTaskListener(handler);
    }

    private static synchronized TaskManager engine(Context context) {
        if (engine == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            engine = new TaskManager(HttpClientFactory.createClient(app, new EncryptInterceptor(app)));
        }
        return engine;
    }

    /** Runs the task; returns its id. */
    public int start() {
        taskManager.addTask(this);
        return getSequence();
    }

    protected abstract void onTask() throws Exception;

    protected abstract boolean handleSuccessResponse(JSONObject json);

    @Override
    protected void execute() throws Exception {
        onTask();
        if (!isFinished()) {
            finish();
        }
    }

    @Override
    protected boolean parseData(JSONObject json) {
        return handleSuccessResponse(json);
    }

    protected void notifyMessage(int what) {
        sendEmptyMessage(what);
    }

    protected void notifyError(String error) {
        reportErrorMessage(error);
    }
}
