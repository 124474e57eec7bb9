package com.network.engine.task;

import android.content.Context;

import app.download.task.ErrorDisplayHandler;

/**
 * A TaskListener bound to a screen: a String error is shown (ErrorDisplayHandler's toast).
 */
public class ContextTaskListener extends TaskListener {
    private final ErrorDisplayHandler errorDisplay;

    public ContextTaskListener(Context context) {
        errorDisplay = new ErrorDisplayHandler(context);
    }

    @Override
    public void handleError(int what, int taskId, Object obj) {
        errorDisplay.handleError(what, taskId, obj);
    }
}
