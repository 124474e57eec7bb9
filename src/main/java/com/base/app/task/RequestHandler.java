package com.base.app.task;

import android.os.Looper;

import app.download.task.MessageHandler;

/**
 * The task handler under the name the com.base.app.task callers use: a MessageHandler.
 */
public class RequestHandler extends MessageHandler {

    public RequestHandler() {
        super();
    }

    public RequestHandler(Looper looper) {
        super(looper);
    }
}
