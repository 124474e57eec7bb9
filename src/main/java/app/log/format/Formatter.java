/*
 * Contract that turns a log event into a tag, a message or one complete output line.
 */
package app.log.format;

import app.log.LogEvent;

public interface Formatter {
    String formatMessage(LogEvent event);

    String formatTag(LogEvent event);

    String format(LogEvent event);
}
