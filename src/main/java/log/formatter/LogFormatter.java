/*
 * Builds log text from events: format gives a line of time, process id, one-letter level, tag and
 * message; formatTag prefixes the tag with "HLog/"; formatMessage gives the message as a string.
 * One StringBuilder is shared and guarded by an inUse flag, callers that fail to claim it get a
 * fresh builder, and only the shared one is released. The date formatter and the reused Date are
 * guarded by locking on dateFormat.
 */
package log.formatter;

import log.LogEvent;

import android.util.Log;
import android.util.SparseArray;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogFormatter implements Formatter
{

    /**
     * Maps the five Android priority constants to letters; an unlisted level gives null, which
     * appends as "null".
     */
    private static final SparseArray<String> levelNames = new SparseArray<String>(5);

    static
    {
        levelNames.append(Log.VERBOSE, "V");
        levelNames.append(Log.DEBUG, "D");
        levelNames.append(Log.INFO, "I");
        levelNames.append(Log.WARN, "W");
        levelNames.append(Log.ERROR, "E");
    }

    private final DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.CHINA);
    private final Date date = new Date();
    private final StringBuilder buffer = new StringBuilder(128);
    private final AtomicBoolean inUse = new AtomicBoolean(false);

    private Date currentDate()
    {
        date.setTime(System.currentTimeMillis());
        return date;
    }

    /**
     * Tries the claim five times without waiting; if another thread still holds the shared
     * builder, a new 128-character builder is returned.
     */
    private StringBuilder acquireBuilder()
    {
        StringBuilder b;
        for (int i = 0; i < 5; i++)
        {
            if (inUse.compareAndSet(false, true))
            {
                b = buffer;
                b.setLength(0);
                return b;
            }
        }
        return new StringBuilder(128);
    }

    @Override
    public String formatMessage(LogEvent event)
    {
        return String.valueOf(event.getMessage());
    }

    @Override
    public String format(LogEvent event)
    {
        StringBuilder b = acquireBuilder();
        String time;
        synchronized (dateFormat)
        {
            time = dateFormat.format(currentDate());
        }
        // The layout is the MM-dd HH:mm:ss:SSS time, a space, then pid-level/tag:message and a
        // newline; for pid 1234, DEBUG, tag Net and message ok the line ends "1234-D/Net:ok".
        b.append(time).append(" ")
                .append(android.os.Process.myPid())
                .append("-")
                .append(levelNames.get(event.getLevel()))
                .append("/")
                .append(event.getTag())
                .append(":")
                .append(event.getMessage())
                .append("\n");
        // The string is taken before release because once inUse is cleared another thread may
        // reset the shared buffer.
        String s = b.toString();
        releaseBuilder(b);
        return s;
    }

    @Override
    public String formatTag(LogEvent event)
    {
        StringBuilder b = acquireBuilder();
        b.append("HLog").append("/").append(event.getTag());
        String s = b.toString();
        releaseBuilder(b);
        return s;
    }

    private void releaseBuilder(StringBuilder builder)
    {
        if (builder == buffer)
        {
            inUse.set(false);
        }
    }
}
