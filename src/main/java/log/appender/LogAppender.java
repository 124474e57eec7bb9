/*
 * Contract for log sinks: events enter through append, a listener hears about handled events, and
 * errors go to a handler.
 */
package log.appender;

import log.ErrorHandler;
import log.LogEvent;

public interface LogAppender
{
    interface Listener
    {
        void onEvent(LogAppender appender, LogEvent event);
    }

    void setListener(Listener listener);

    void setErrorHandler(ErrorHandler errorHandler);

    void append(LogEvent event);

    void close();
}
