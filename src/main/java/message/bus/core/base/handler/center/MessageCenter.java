/*
 * Keeps one shared instance and a listener list guarded by its own lock; addHandler and register
 * are other names for addListener, and send and post are other names for sendMessage. A send from
 * another thread is posted to a main-looper Handler that is made on first use, so it arrives
 * later, in post order.
 */
package message.bus.core.base.handler.center;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide message bus: a message (id, two ints, an object) reaches every registered
 * listener on the main thread, at once when sent from the main thread, else posted there.
 */
public class MessageCenter {
    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile MessageCenter instance;

    private final List<MessageListener> listeners = new ArrayList<>();
    private Handler mainHandler;

    protected MessageCenter() {
    }

    public static MessageCenter getInstance() {
        if (instance == null) {
            synchronized (MessageCenter.class) {
                if (instance == null) {
                    instance = new MessageCenter();
                }
            }
        }
        return instance;
    }

    public void addListener(MessageListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            // A listener already present is not added again, so it gets each message once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(MessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void addHandler(MessageHandler handler) {
        addListener(handler);
    }

    public void removeHandler(MessageHandler handler) {
        removeListener(handler);
    }

    public void register(MessageListener listener) {
        addListener(listener);
    }

    public void unregister(MessageListener listener) {
        removeListener(listener);
    }

    public void sendMessage(final int msgid, final int arg1, final int arg2, final Object obj) {
        // On the main thread listeners run synchronously, nested inside the caller, before
        // sendMessage returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(msgid, arg1, arg2, obj);
            return;
        }
        // Created once under this object's lock, so concurrent first senders share one Handler.
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(msgid, arg1, arg2, obj);
            }
        });
    }

    public void send(int msgid, int arg1, int arg2, Object obj) {
        sendMessage(msgid, arg1, arg2, obj);
    }

    public void post(int msgid, int arg1, int arg2, Object obj) {
        sendMessage(msgid, arg1, arg2, obj);
    }

    /**
     * Works on a copy, so a listener may remove itself (or others) while handling.
     */
    private void dispatch(int msgid, int arg1, int arg2, Object obj) {
        List<MessageListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        // Listeners are called in the order they were added.
        for (MessageListener listener : copy) {
            listener.doFilter(msgid, arg1, arg2, obj);
        }
    }
}
