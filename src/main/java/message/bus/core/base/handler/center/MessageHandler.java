/*
 * Passes a message on to the subclass's handleMessage only when its id is in the filter set, which
 * starts empty, so nothing is handled until addFilterMessage is called. Add, remove and lookup all
 * lock on the set, so ids can change from other threads while messages arrive.
 */
package message.bus.core.base.handler.center;

import java.util.HashSet;
import java.util.Set;

/**
 * A listener that takes only the message ids added to its filter; handleMessage gets those.
 */
public abstract class MessageHandler implements MessageListener {
    private final Set<Integer> filterMessages = new HashSet<>();

    public void addFilterMessage(int msgid) {
        synchronized (filterMessages) {
            filterMessages.add(msgid);
        }
    }

    public void removeFilterMessage(int msgid) {
        synchronized (filterMessages) {
            filterMessages.remove(msgid);
        }
    }

    public boolean hasFilterMessage(int msgid) {
        synchronized (filterMessages) {
            return filterMessages.contains(msgid);
        }
    }

    @Override
    public void doFilter(int msgid, int arg1, int arg2, Object obj) {
        if (hasFilterMessage(msgid)) {
            handleMessage(msgid, arg1, arg2, obj);
        }
    }

    public abstract void handleMessage(int msgid, int arg1, int arg2, Object obj);
}
