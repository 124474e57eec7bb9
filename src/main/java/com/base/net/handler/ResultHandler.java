package com.base.net.handler;

import android.os.Looper;

import app.download.task.MessageHandler;

/**
 * The task handler under the name the upload screens use: a MessageHandler.
 */
public class ResultHandler extends MessageHandler {

    public ResultHandler() {
        super();
    }

    public ResultHandler(Looper looper) {
        super(looper);
    }
}
