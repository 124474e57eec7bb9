package message.bus.core.base.handler.center;

/**
 * Receives every message the MessageCenter sends while it is registered.
 */
public interface MessageListener {
    void doFilter(int msgid, int arg1, int arg2, Object obj);
}
