/*
 * Turns a log event into a full line, a tag, or message text.
 */
package log.formatter;

import log.LogEvent;

public interface Formatter
{
    String format(LogEvent event);

    String formatTag(LogEvent event);

    String formatMessage(LogEvent event);
}
