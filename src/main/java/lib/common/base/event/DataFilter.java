package lib.common.base.event;

/**
 * A listener of the app message bus (see message.bus.core.base.handler.center.MessageListener).
 */
public interface DataFilter extends message.bus.core.base.handler.center.MessageListener {
}
