package com.base.app.handler;

import android.os.Looper;

import app.download.task.MessageHandler;

/**
 * The task handler under the name UploadPicLayout uses: a MessageHandler.
 */
public class BaseHandler extends MessageHandler {

    public BaseHandler() {
        super();
    }

    public BaseHandler(Looper looper) {
        super(looper);
    }
}
