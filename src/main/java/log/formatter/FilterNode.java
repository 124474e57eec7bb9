/*
 * Node in a singly linked filter chain; a node whose next points to itself counts as the end of
 * the chain.
 */
package log.formatter;

import log.LogEvent;

public abstract class FilterNode
{
    public FilterNode next;

    public boolean hasNext()
    {
        return next != null && next != this;
    }

    public abstract int filter(LogEvent event);
}
