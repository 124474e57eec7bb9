/*
 * Formats log events as text. formatFull gives a line of timestamp, process id, level letter, tag
 * and message; formatShort gives "HLog/" plus the tag; and formatMessage gives the message alone.
 * To save allocations, it reuses one StringBuilder claimed through an atomic flag and one Date
 * guarded by the formatter's lock.
 */
package com.evtanix.plat.kaihu.sdk.logging.format;

import android.util.Log;
import android.util.SparseArray;

import com.evtanix.plat.kaihu.sdk.log.LogEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 统一的日志格式
 */
public class DetailLogFormatter implements LogFormatter {
    /**
     * 等级名称
     **/
    private static final SparseArray<String> LEVEL_NAMES;

    static {
        // Maps Android log priorities to single letters, so Log.WARN prints as "W"; an unmapped
        // level is looked up as null and printed as "null".
        LEVEL_NAMES = new SparseArray<>(5);
        LEVEL_NAMES.append(Log.VERBOSE, "V");
        LEVEL_NAMES.append(Log.DEBUG, "D");
        LEVEL_NAMES.append(Log.INFO, "I");
        LEVEL_NAMES.append(Log.WARN, "W");
        LEVEL_NAMES.append(Log.ERROR, "E");
    }

    private final DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.CHINA);
    private final Date date = new Date();
    private final StringBuilder builderPool = new StringBuilder(128);
    private final AtomicBoolean builderInUse = new AtomicBoolean(false);

    private Date currentDate() {
        date.setTime(System.currentTimeMillis());
        return date;
    }

    /**
     * Makes five compare-and-set attempts to claim the shared builder. If another thread holds it,
     * a fresh 128-char builder is returned instead, so callers never block.
     */
    private StringBuilder acquireBuilder() {
        for (int index = 0; index < 5; index++) {
            if (builderInUse.compareAndSet(false, true)) {
                builderPool.setLength(0);
                return builderPool;
            }
        }
        return new StringBuilder(128);
    }

    /**
     * Only the pooled builder resets the flag; fresh builders are simply dropped.
     */
    private void releaseBuilder(StringBuilder builder) {
        if (builder == builderPool) {
            builderInUse.set(false);
        }
    }

    @Override
    public String formatMessage(LogEvent event) {
        return String.valueOf(event.getMsg());
    }

    @Override
    public String formatFull(LogEvent event) {
        final StringBuilder builder = acquireBuilder();
        final String timestampString;
        // The shared Date is updated and formatted inside this lock, because SimpleDateFormat
        // keeps internal state and both objects are shared between threads.
        synchronized (dateFormat) {
            timestampString = dateFormat.format(currentDate());
        }
        builder.append(timestampString)
                .append(" ")
                .append(android.os.Process.myPid())
                .append("-")
                .append(LEVEL_NAMES.get(event.getLevel()))
                .append("/")
                .append(event.getTag())
                .append(":")
                .append(event.getMsg())
                .append("\n");
        String result = builder.toString();
        releaseBuilder(builder);
        return result;
    }

    @Override
    public String formatShort(LogEvent event) {
        final StringBuilder builder = acquireBuilder();
        // For the tag "Net" this yields "HLog/Net".
        builder.append("HLog")
                .append("/").append(event.getTag());
        String result = builder.toString();
        releaseBuilder(builder);
        return result;
    }
}
