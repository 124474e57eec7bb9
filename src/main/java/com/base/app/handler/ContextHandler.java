package com.base.app.handler;

import android.content.Context;
import android.os.Looper;

import app.download.task.ErrorDisplayHandler;

/**
 * A BaseHandler bound to a view's context: a String error is shown (ErrorDisplayHandler's toast).
 */
public class ContextHandler extends BaseHandler {
    private final ErrorDisplayHandler errorDisplay;

    public ContextHandler(Context context, Looper looper) {
        super(looper);
        errorDisplay = new ErrorDisplayHandler(context, looper);
    }

    @Override
    public void handleError(int what, int taskId, Object obj) {
        errorDisplay.handleError(what, taskId, obj);
    }
}
