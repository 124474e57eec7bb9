package com.base.task.callback;

import android.content.Context;

import app.download.task.ErrorDisplayHandler;

/**
 * A TaskCallback bound to a screen. A report reaches onSuccess, an error onFailure, which shows a
 * String error to the user (ErrorDisplayHandler's toast). Callers override either form.
 */
public class ContextTaskCallback extends TaskCallback {
    private final ErrorDisplayHandler errorDisplay;

    public ContextTaskCallback(Context context) {
        errorDisplay = new ErrorDisplayHandler(context);
    }

    @Override
    public void handleMessage(int what, int taskId, Object obj) {
        onSuccess(what, taskId, obj);
    }

    @Override
    public void handleError(int what, int taskId, Object obj) {
        onFailure(what, taskId, obj);
    }

    public void onSuccess(int what, int taskId, Object obj) {
    }

    public void onFailure(int what, int taskId, Object obj) {
        errorDisplay.handleError(what, taskId, obj);
    }
}
