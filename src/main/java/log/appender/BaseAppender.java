/*
 * Shared base for appenders: append checks the on/off flag, runs the event through a linked chain
 * of filters, and hands accepted events to the subclass's writeEvent. The chain is walked node by
 * node until one node returns a nonzero verdict, and a verdict of -1 drops the event. The listener
 * is notified here for dropped events and for events whose write threw, while writing subclasses
 * notify it themselves after writing. A default error handler and formatter are used until setters
 * replace them.
 */
package log.appender;

import log.DefaultErrorHandler;
import log.ErrorHandler;
import log.LogEvent;
import log.formatter.FilterNode;
import log.formatter.Formatter;
import log.formatter.LogFormatter;

public abstract class BaseAppender implements LogAppender
{
    private Listener listener;

    private ErrorHandler errorHandler = new DefaultErrorHandler();

    private Formatter formatter = new LogFormatter();

    /**
     * Head of the filter chain, null until the first addFilter; later filters are linked at the
     * tail by walking next pointers.
     */
    private FilterNode enabled;

    /**
     * Independent of the filter chain: when false, append drops every event before any filter
     * runs.
     */
    private boolean filtersEnabled = true;

    @Override
    public void setErrorHandler(ErrorHandler errorHandler)
    {
        this.errorHandler = errorHandler;
    }

    public Formatter getFormatter()
    {
        return formatter;
    }

    public ErrorHandler getErrorHandler()
    {
        return errorHandler;
    }

    public boolean isEnabled()
    {
        return filtersEnabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.filtersEnabled = enabled;
    }

    protected void notifyListener(LogEvent event)
    {
        if (listener != null)
        {
            listener.onEvent(this, event);
        }
    }

    public void addFilter(FilterNode f)
    {
        if (enabled == null)
        {
            enabled = f;
        }
        else
        {
            FilterNode n = enabled;
            while (n.hasNext())
            {
                n = n.next;
            }
            n.next = f;
        }
    }

    public FilterNode getFilters()
    {
        return enabled;
    }

    public void setFormatter(Formatter formatter)
    {
        this.formatter = formatter;
    }

    /**
     * A disabled appender or a -1 verdict skips writing but still notifies the listener. Errors
     * thrown by writeEvent are printed, not rethrown, and the listener is notified.
     */
    @Override
    public void append(LogEvent event)
    {
        // -1 表示过滤器拒绝该事件
        if (!isEnabled() || applyFilters(getFilters(), event) == -1)
        {
            notifyListener(event);
            return;
        }

        try
        {
            writeEvent(event);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            notifyListener(event);
        }
    }

    /**
     * Returns the first nonzero verdict along the chain, or 0 if every node abstains or the chain
     * is empty; a filter that throws counts as 0. Example: verdicts 0, 1, -1 give 1, and the third
     * node is never asked.
     */
    private int applyFilters(FilterNode filter, LogEvent event)
    {
        int v = 0;

        if (filter != null)
        {
            try
            {
                v = filter.filter(event);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
            // 0 表示未决定，交给下一个过滤器
            if (v == 0 && filter.next != filter)
            {
                v = applyFilters(filter.next, event);
            }
        }

        return v;
    }

    @Override
    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Called only for events that passed the flag and the filters.
     */
    protected abstract void writeEvent(LogEvent event);
}
