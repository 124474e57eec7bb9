package lib.common.base.event;

/**
 * Another name of the app message bus (message.bus.core.base.handler.center.MessageCenter).
 */
public class EventCenter extends message.bus.core.base.handler.center.MessageCenter {
    private EventCenter() {
    }
}
