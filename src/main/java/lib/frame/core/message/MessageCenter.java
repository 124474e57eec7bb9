package lib.frame.core.message;

/**
 * Another name of the app message bus (message.bus.core.base.handler.center.MessageCenter).
 */
public class MessageCenter extends message.bus.core.base.handler.center.MessageCenter {
    private MessageCenter() {
    }
}
