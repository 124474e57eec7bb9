/*
 * A handler that fans out error and message callbacks to a list of other handlers, and is itself a
 * BaseRequestHandler so it can stand in for one. The list is created on the first add. It rejects
 * null and any entry already present by equals, and is dropped to null on clear. Dispatch follows
 * insertion order and does nothing when the list is empty.
 */
package com.evtanix.plat.kaihu.sdk.http.task;

import java.util.ArrayList;
import java.util.List;

public class ListenerList extends BaseRequestHandler {
    List<BaseRequestHandler> listeners = null;

    private boolean hasListeners() {
        return this.listeners != null && !this.listeners.isEmpty();
    }

    public void addListener(BaseRequestHandler listener) {
        if (listener == null) {
            return;
        }
        if (this.listeners == null) {
            this.listeners = new ArrayList<BaseRequestHandler>();
            this.listeners.add(listener);
        } else if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void clearListeners() {
        if (this.listeners != null) {
            this.listeners.clear();
            this.listeners = null;
        }
    }

    public void dispatchError(int what, int arg1, Object obj) {
        if (hasListeners()) {
            // The loop iterates the live ArrayList, so a listener that adds or clears listeners
            // during dispatch makes the iterator throw ConcurrentModificationException.
            for (BaseRequestHandler listener : this.listeners) {
                listener.handleError(what, arg1, obj);
            }
        }
    }

    public void dispatchMessage(int what, int arg1, Object obj) {
        if (hasListeners()) {
            for (BaseRequestHandler listener : this.listeners) {
                listener.handleMessage(what, arg1, obj);
            }
        }
    }
}
