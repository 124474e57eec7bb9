/*
 * Passes each message and error on to every registered MessageHandler, in the order the handlers
 * were added. The list is created on the first addHandler, which skips null and already-contained
 * handlers. clear() drops the list, so dispatches do nothing until a handler is added again.
 */
package app.download.task;

import java.util.ArrayList;
import java.util.List;

public class HandlerList extends MessageHandler {
    List<MessageHandler> handlers = null;

    private boolean hasHandlers() {
        return handlers != null && !handlers.isEmpty();
    }

    public void addHandler(MessageHandler handler) {
        if (handler == null) {
            return;
        }

        if (handlers == null) {
            handlers = new ArrayList<MessageHandler>();
            handlers.add(handler);
        } else if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void dispatchMessage(int what, int taskId, Object obj) {
        if (hasHandlers()) {
            for (MessageHandler h : handlers) {
                h.handleMessage(what, taskId, obj);
            }
        }
    }

    public void clear() {
        if (handlers != null) {
            handlers.clear();
            handlers = null;
        }
    }

    public void dispatchError(int what, int taskId, Object obj) {
        if (hasHandlers()) {
            for (MessageHandler h : handlers) {
                h.handleError(what, taskId, obj);
            }
        }
    }
}
