package com.base.task.callback;

import android.os.Looper;

import app.download.task.MessageHandler;

/**
 * The task handler under the name the callback callers use: a MessageHandler (reports arrive
 * as handleMessage / handleError on its looper).
 */
public class TaskCallback extends MessageHandler {

    public TaskCallback() {
        super();
    }

    public TaskCallback(Looper looper) {
        super(looper);
    }
}
