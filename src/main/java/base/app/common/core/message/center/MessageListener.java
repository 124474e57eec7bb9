package base.app.common.core.message.center;

/**
 * A listener of the app message bus (see message.bus.core.base.handler.center.MessageListener).
 */
public interface MessageListener extends message.bus.core.base.handler.center.MessageListener {
}
