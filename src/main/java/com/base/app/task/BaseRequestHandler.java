package com.base.app.task;

import android.content.Context;

import app.download.task.ErrorDisplayHandler;

/**
 * A RequestHandler bound to a screen: a String error is shown (ErrorDisplayHandler's toast).
 */
public class BaseRequestHandler extends RequestHandler {
    private final ErrorDisplayHandler errorDisplay;

    public BaseRequestHandler(Context context) {
        errorDisplay = new ErrorDisplayHandler(context);
    }

    @Override
    public void handleError(int what, int taskId, Object obj) {
        errorDisplay.handleError(what, taskId, obj);
    }
}
