/*
 * Builds log text for an event: a tag prefixed with HLog/, the message as a string, and a full
 * line of time, pid, level letter, tag and message. One StringBuilder is shared between calls
 * through a compare-and-set flag, and fresh builders are used while it is busy. The reused Date
 * and SimpleDateFormat are guarded by synchronizing on timeFormat.
 */
package app.log.format;

import android.os.Process;
import android.util.Log;
import android.util.SparseArray;

import app.log.LogEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class PatternFormatter implements Formatter {
    private static final SparseArray<String> LEVEL_NAMES;


    static {
        // Maps the five android.util.Log levels to one letter; any other level gives null from
        // get, and the text null appears in the line.
        LEVEL_NAMES = new SparseArray<String>(5);
        LEVEL_NAMES.append(Log.VERBOSE, "V");
        LEVEL_NAMES.append(Log.DEBUG, "D");
        LEVEL_NAMES.append(Log.INFO, "I");
        LEVEL_NAMES.append(Log.WARN, "W");
        LEVEL_NAMES.append(Log.ERROR, "E");
    }

    private final DateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.CHINA);
    private final Date date = new Date();
    private final StringBuilder sharedBuilder = new StringBuilder(128);
    private final AtomicBoolean builderInUse = new AtomicBoolean(false);

    public PatternFormatter() {

    }

    private Date now() {
        date.setTime(System.currentTimeMillis());
        return date;
    }

    private void releaseBuilder(StringBuilder b) {
        if (b == sharedBuilder)
            builderInUse.set(false);
    }

    /**
     * Tries to claim the shared builder five times without waiting; if another call still holds
     * it, a new builder is returned, and releaseBuilder ignores that one.
     */
    private StringBuilder acquireBuilder() {
        for (int i = 0; i < 5; i++) {
            if (builderInUse.compareAndSet(false, true) == false)
                continue;
            else {
                sharedBuilder.setLength(0);
                return sharedBuilder;
            }
        }
        return new StringBuilder(128);
    }

    @Override
    public String formatMessage(LogEvent event) {
        return String.valueOf(event.getMessage());
    }

    @Override
    public String formatTag(LogEvent event) {
        StringBuilder builder = acquireBuilder();
        builder.append("HLog/");
        builder.append(event.getTag());
        String ret = builder.toString();
        releaseBuilder(builder);
        return ret;
    }

    @Override
    public String format(LogEvent event) {
        //time pid-level/[tag]:[msg]
        StringBuilder builder = acquireBuilder();
        // SimpleDateFormat and the reused Date are not thread-safe, so both are touched only
        // inside this block.
        synchronized (timeFormat) {
            builder.append(timeFormat.format(now()));
        }

        builder.append(" ");
        builder.append(Process.myPid());
        builder.append("-");
        // For a Log.WARN event tagged Net with message timeout, the line ends in -W/Net:timeout
        // followed by a newline.
        builder.append(LEVEL_NAMES.get(event.getLevel()));
        builder.append("/");
        builder.append(event.getTag());
        builder.append(":");
        builder.append(event.getMessage());
        builder.append("\n");
        String ret = builder.toString();
        releaseBuilder(builder);
        return ret;
    }

}
