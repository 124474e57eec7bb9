package app.download.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.net.task.TaskWatcher;
import message.bus.core.base.handler.center.MessageCenter;

/**
 * Base of the UI-side task handlers. Tasks report from their worker threads through
 * onTaskMessage/onTaskError; the handler posts each report to its looper (the main looper unless
 * one is given) and there calls handleMessage(what, taskId, obj) or handleError(what, taskId, obj).
 * A task's message then goes on the app message bus too (what, taskId, requestId, obj), for the
 * screens that wait there for a result another screen's request brings (e.g. 8449, the broker list).
 * Works for both task engines: app.download.task (TaskListener) and app.net.task (TaskWatcher).
 */
public class MessageHandler extends Handler implements TaskListener, TaskWatcher {
    private static final int TASK_MESSAGE = 0x7f7f0001;
    private static final int TASK_ERROR = 0x7f7f0002;

    public MessageHandler() {
        this(Looper.getMainLooper());
    }

    public MessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void removeAllMessage() {
        removeMessages(TASK_MESSAGE);
        removeMessages(TASK_ERROR);
    }

    /**
     * taskId is the task's sequence number; requestId its request type.
     */
    @Override
    public void onTaskMessage(int what, int taskId, int requestId, int subType, Object obj) {
        Message msg = obtainMessage(TASK_MESSAGE, what, taskId, obj);
        msg.setData(typeOf(requestId, subType));
        sendMessage(msg);
    }

    @Override
    public void onTaskError(int what, int taskId, int requestId, int subType, Object obj) {
        Message msg = obtainMessage(TASK_ERROR, what, taskId, obj);
        msg.setData(typeOf(requestId, subType));
        sendMessage(msg);
    }

    private static Bundle typeOf(int requestId, int subType) {
        Bundle data = new Bundle();
        data.putInt("requestId", requestId);
        data.putInt("subType", subType);
        return data;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (msg.what == TASK_MESSAGE) {
            handleMessage(msg.arg1, msg.arg2, msg.obj);
            MessageCenter.getInstance().sendMessage(msg.arg1, msg.arg2, msg.getData().getInt("requestId"), msg.obj);
        } else if (msg.what == TASK_ERROR) {
            handleError(msg.arg1, msg.arg2, msg.getData().getInt("requestId"),
                    msg.getData().getInt("subType"), msg.obj);
        } else {
            super.dispatchMessage(msg);
        }
    }

    /**
     * Error with the full task identity; returns true when it was handled. By default it goes to
     * handleError(what, taskId, obj).
     */
    public boolean handleError(int what, int taskId, int requestId, int subType, Object obj) {
        handleError(what, taskId, obj);
        return true;
    }

    public void handleMessage(int what, int taskId, Object obj) {
    }

    public void handleError(int what, int taskId, Object obj) {
    }
}
