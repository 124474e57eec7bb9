/*
 * Each level method turns a call into one pooled LogEvent and hands it to every appender, and each
 * appender's filter, installed by add, decides by level and flag whether to write it. Appenders
 * report back through onCompleted, and the event returns to its pool once all of them have done
 * so. The builder only collects settings; build creates the logcat appender, the file appender,
 * both or neither.
 */
package app.log;

import android.util.Log;

import app.log.appender.AbstractAppender;
import app.log.appender.Appender;
import app.log.appender.FileAppender;
import app.log.appender.LogcatAppender;
import app.log.format.Filter2;
import app.log.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The configured logger: events at or above the level go to logcat (flag bit 1) and to the log
 * file (flag bit 2). Built through LogConfigBuilder.
 */
public class LogConfig implements InternalLogger, Appender.OnCompletedListener {
    private final List<AbstractAppender> appenders = new ArrayList<>();

    private LogConfig() {
    }

    private void dispatch(String tag, String msg, int level, int flag) {
        // pending is the appender count, so the event is pooled only after every appender has
        // completed it; with no appenders it is never pooled and is simply dropped.
        LogEvent event = LogEvent.obtain(tag, msg, level, flag, appenders.size());
        for (AbstractAppender appender : appenders) {
            appender.append(event);
        }
    }

    @Override
    public void onCompleted(Appender appender, LogEvent event) {
        // Counts down the event's pending appenders; the last call puts the event back in the
        // pool.
        event.complete();
    }

    @Override
    public void verbose(String tag, String msg, int flag) {
        dispatch(tag, msg, Log.VERBOSE, flag);
    }

    @Override
    public void debug(String tag, String msg, int flag) {
        dispatch(tag, msg, Log.DEBUG, flag);
    }

    @Override
    public void info(String tag, String msg, int flag) {
        dispatch(tag, msg, Log.INFO, flag);
    }

    @Override
    public void warn(String tag, String msg, int flag) {
        dispatch(tag, msg, Log.WARN, flag);
    }

    @Override
    public void error(String tag, String msg, int flag) {
        dispatch(tag, msg, Log.ERROR, flag);
    }

    @Override
    public void log(String tag, String msg, int flag) {
        // Failure reports use the error level, so they are filtered the same way as error events.
        dispatch(tag, msg, Log.ERROR, flag);
    }

    @Override
    public void close() {
        for (AbstractAppender appender : appenders) {
            // Closes each appender but keeps it in the list.
            appender.close();
        }
    }

    private void add(AbstractAppender appender, final int flag, final int level) {
        appender.addFilter(new Filter2() {
            @Override
            public int evaluate(LogEvent event) {
                // Gives -1 for events below level or without this appender's flag bit, else 0.
                // With level DEBUG (3), a VERBOSE (2) event gets -1; an event with flag 3 passes
                // the file appender's check for bit 2, while one with flag 1 does not.
                return event.getLevel() < level || !event.hasFlag(flag) ? -1 : 0;
            }
        });
        appender.setOnCompletedListener(this);
        // The appender reports its own problems to logcat directly, not back through this config.
        appender.setLogger(new DefaultLogPrinter());
        appenders.add(appender);
    }

    public static class LogConfigBuilder {
        private File logFile;
        /**
         * By default each log file is 2 MiB, that is 2 097 152 bytes.
         */
        private int maxFileSize = 2 * 1024 * 1024;
        private int maxFileCount = 5;
        private boolean append = true;
        private boolean async = false;
        private int level = Log.VERBOSE;
        private boolean releaseMode = false;
        private boolean consoleOutput = true;
        private Formatter formatter;

        public LogConfigBuilder setLogFile(File logFile) {
            this.logFile = logFile;
            return this;
        }

        public LogConfigBuilder logPath(File logFile) {
            return setLogFile(logFile);
        }

        public LogConfigBuilder setMaxFileSize(int maxFileSize) {
            this.maxFileSize = maxFileSize;
            return this;
        }

        public LogConfigBuilder setMaxFileCount(int maxFileCount) {
            this.maxFileCount = maxFileCount;
            return this;
        }

        public LogConfigBuilder maxFileCount(int maxFileCount) {
            return setMaxFileCount(maxFileCount);
        }

        public LogConfigBuilder setAppend(boolean append) {
            this.append = append;
            return this;
        }

        public LogConfigBuilder setAsync(boolean async) {
            this.async = async;
            return this;
        }

        public LogConfigBuilder asyncWrite(boolean async) {
            return setAsync(async);
        }

        /**
         * Lowest android.util.Log level written, e.g. 3 (DEBUG) drops VERBOSE.
         */
        public LogConfigBuilder setLevel(int level) {
            this.level = level;
            return this;
        }

        /**
         * Release mode writes nothing to logcat.
         */
        public LogConfigBuilder setReleaseMode(boolean releaseMode) {
            this.releaseMode = releaseMode;
            return this;
        }

        public LogConfigBuilder consoleOutput(boolean consoleOutput) {
            this.consoleOutput = consoleOutput;
            return this;
        }

        /**
         * Formats the lines of the log file.
         */
        public LogConfigBuilder setFormatter(Formatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public LogConfigBuilder formatter(Formatter formatter) {
            return setFormatter(formatter);
        }

        public LogConfig build() {
            LogConfig config = new LogConfig();
            // Logcat output needs console output on and release mode off; both appenders share the
            // same minimum level.
            if (consoleOutput && !releaseMode) {
                config.add(new LogcatAppender(), 1, level);
            }
            if (logFile != null) {
                // Without a log file nothing is written to disk, and if console output is also off
                // the config drops every event.
                FileAppender fileAppender = new FileAppender(logFile, append, false, 1024);
                if (formatter != null) {
                    fileAppender.setFormatter(formatter);
                }
                fileAppender.setMaxFileSize(maxFileSize);
                fileAppender.setMaxFileCount(maxFileCount);
                fileAppender.setAutoClear(true);
                fileAppender.setAsyncMode(async);
                config.add(fileAppender, 2, level);
            }
            return config;
        }
    }
}
