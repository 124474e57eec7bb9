package com.base.task.handler;

import android.content.Context;

import app.download.task.ErrorDisplayHandler;
import app.net.task.ResponseHandler;

/**
 * A ResponseHandler bound to a screen: a task error that is a String is shown to the user
 * (ErrorDisplayHandler's toast, "toast&"/"dialog&" prefix cut off).
 */
public class BaseResponseHandler extends ResponseHandler {
    private final ErrorDisplayHandler errorDisplay;

    public BaseResponseHandler(Context context) {
        errorDisplay = new ErrorDisplayHandler(context);
    }

    @Override
    public void handleError(int what, int taskId, Object obj) {
        errorDisplay.handleError(what, taskId, obj);
    }
}
