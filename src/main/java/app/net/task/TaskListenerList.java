/*
 * Keeps an ordered list of MessageHandler listeners and forwards each error or message to all of
 * them in the order they were added.
 */
package app.net.task;

import app.download.task.MessageHandler;

import java.util.ArrayList;
import java.util.List;

public class TaskListenerList extends ResponseHandler {
    List<MessageHandler> listeners = null;

    private boolean hasListeners() {
        return listeners != null && !listeners.isEmpty();
    }

    /**
     * After clear the list is null again, so the next addListener starts a new one.
     */
    public void clear() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    public void dispatchError(int what, int taskId, Object err) {
        if (hasListeners()) {
            for (MessageHandler handler : listeners) {
                handler.handleError(what, taskId, err);
            }
        }
    }

    /**
     * Null listeners are ignored, and a listener already present (by equals) is not added twice;
     * the list is created on the first add.
     */
    public void addListener(MessageHandler listener) {
        if (null != listener) {
            if (null == listeners) {
                listeners = new ArrayList<MessageHandler>();
                listeners.add(listener);
            } else {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void dispatchMessage(int what, int taskId, Object obj) {
        if (hasListeners()) {
            for (MessageHandler handler : listeners) {
                handler.handleMessage(what, taskId, obj);
            }
        }
    }
}
