package app.log;

/**
 * One log call on its way to the appenders. Events come from a small pool: the logger hands each
 * one out with the number of appenders it goes to, and it returns to the pool once all of them
 * have completed it.
 */
public class LogEvent {
    private static final Object POOL_LOCK = new Object();
    private static final int MAX_POOL = 50;
    private static LogEvent pool;
    private static int poolSize;

    private LogEvent nextInPool;
    private int level;
    private int flags;
    private String tag;
    private String message;
    private int pending;

    private LogEvent() {
    }

    public static LogEvent obtain(String tag, String message, int level, int flags, int pending) {
        LogEvent event = null;
        synchronized (POOL_LOCK) {
            if (pool != null) {
                event = pool;
                pool = event.nextInPool;
                event.nextInPool = null;
                poolSize--;
            }
        }
        if (event == null) {
            event = new LogEvent();
        }
        event.tag = tag;
        event.message = message;
        event.level = level;
        event.flags = flags;
        event.pending = pending;
        return event;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True when every bit of flag is set: 1 is the console, 2 the log file.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    /**
     * Called once per appender that has finished with the event; the last one pools it.
     */
    public void complete() {
        synchronized (POOL_LOCK) {
            if (--pending > 0) {
                return;
            }
            tag = null;
            message = null;
            if (poolSize < MAX_POOL) {
                nextInPool = pool;
                pool = this;
                poolSize++;
            }
        }
    }

    /**
     * Empties the pool.
     */
    public static void release() {
        synchronized (POOL_LOCK) {
            pool = null;
            poolSize = 0;
        }
    }
}
