package base.app.common.core.message.center;

/**
 * Another name of the app message bus (message.bus.core.base.handler.center.MessageCenter):
 * getInstance() is the same single bus.
 */
public class MessageCenter extends message.bus.core.base.handler.center.MessageCenter {
    private MessageCenter() {
    }
}
