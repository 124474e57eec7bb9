package base.app.common.core.message.center;

/**
 * A handler of the app message bus that takes only the ids added with addFilterMessage.
 */
public abstract class MessageFilter extends message.bus.core.base.handler.center.MessageHandler {
}
