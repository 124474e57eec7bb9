package app.net.task;

import android.os.Looper;

import app.download.task.MessageHandler;

/**
 * The task handler under the name the app.net.task callers use: a MessageHandler, so a task's
 * reports arrive on its looper as handleMessage(what, taskId, obj) / handleError(what, taskId, obj).
 */
public class ResponseHandler extends MessageHandler {

    public ResponseHandler() {
        super();
    }

    public ResponseHandler(Looper looper) {
        super(looper);
    }
}
