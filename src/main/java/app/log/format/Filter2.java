package app.log.format;

import app.log.LogEvent;

/**
 * All filters MUST implement this class or its subclasses.
 *
 * 对日志输出进行过滤的抽象类
 */
public abstract class Filter2 {

    /**
     * Singly linked chain. evaluate returns -1 to deny, 0 to defer to next, anything else to
     * accept.
     */
    public Filter2 next;

    public boolean hasNext() {
        Filter2 following = next;
        // A filter whose next is itself counts as having no successor, so the walk in addFilter
        // stops there.
        return following != null && following != this;
    }

    /**
     * Decide if the log event should be logged through an appender.
     *
     * @param event The LoggingEvent to decide upon.
     * @return The decision of the filter.
     */
    public abstract int evaluate(LogEvent event);
}
