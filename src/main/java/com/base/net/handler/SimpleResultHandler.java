/*
 * Binds a result handler to a screen's context: every error report is passed on to an
 * ErrorDisplayHandler made from that context, and from the same looper when the two-argument
 * constructor is used.
 */
package com.base.net.handler;

import android.content.Context;
import android.os.Looper;

import app.download.task.ErrorDisplayHandler;

/**
 * A ResultHandler bound to a screen: a String error is shown (ErrorDisplayHandler's toast).
 */
public class SimpleResultHandler extends ResultHandler {
    private final ErrorDisplayHandler errorDisplay;

    public SimpleResultHandler(Context context) {
        errorDisplay = new ErrorDisplayHandler(context);
    }

    public SimpleResultHandler(Context context, Looper looper) {
        super(looper);
        errorDisplay = new ErrorDisplayHandler(context, looper);
    }

    @Override
    public void handleError(int what, int taskId, Object obj) {
        errorDisplay.handleError(what, taskId, obj);
    }
}
