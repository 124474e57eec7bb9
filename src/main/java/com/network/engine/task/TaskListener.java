package com.network.engine.task;

import android.os.Looper;

import app.download.task.MessageHandler;

/**
 * The task handler under the name VideoActi uses: a MessageHandler (reports arrive as
 * handleMessage / handleError on its looper).
 */
public class TaskListener extends MessageHandler {

    public TaskListener() {
        super();
    }

    public TaskListener(Looper looper) {
        super(looper);
    }
}
