/*
 * Turns logger calls into pooled LogEvent objects tagged with a flag bit mask and hands each one
 * to a single attached Appender. The Builder wires that Appender as a CompositeAppender. The
 * composite holds a Logcat appender and, when a log file is set, a file appender. It drops events
 * below the configured level, and each child then keeps only the events carrying its own flag bit.
 * attach() makes this logger the internal logger of every child, so appender errors come back
 * through it with flag 1.
 */
package com.evtanix.plat.kaihu.sdk.log;

import com.evtanix.plat.kaihu.sdk.log.appender.AbstractAppender;
import com.evtanix.plat.kaihu.sdk.log.appender.Appender;
import com.evtanix.plat.kaihu.sdk.log.appender.FileAppender;
import com.evtanix.plat.kaihu.sdk.log.appender.LogcatAppender;
import com.evtanix.plat.kaihu.sdk.logging.format.LogFormatter;
import com.evtanix.plat.kaihu.sdk.logging.format.LogHandler;

import java.io.File;

public class AppenderLogger implements Logger {

    //分发器
    private Appender appender;

    //从事件对象池中获取对象增强效率
    @Override
    public void debug(String tag, String msg, int flag) {
        // The flag is ORed onto the event's freshly cleared flags; for example flag 3 sets bits 1
        // and 2, so the event reaches both the console and the file appender.
        dispatch(LogEvent.obtainDebug(tag, msg).withFlag(flag));
    }

    @Override
    public void error(String tag, String msg, int flag) {
        dispatch(LogEvent.obtainError(tag, msg).withFlag(flag));
    }

    @Override
    public void info(String tag, String msg, int flag) {
        dispatch(LogEvent.obtainInfo(tag, msg).withFlag(flag));
    }

    @Override
    public void close() {
        // Any Throwable from closing the appenders is swallowed, so close() never throws to the
        // caller.
        try {
            appender.close();
        } catch (Throwable e) {
        }
    }

    /**
     * 利用对象池来获取对象
     * @param tag
     * @param msg
     * @param flag 标识，用于对日志进行处理
     **/
    @Override
    public void verbose(String tag, String msg, int flag) {
        dispatch(LogEvent.obtainVerbose(tag, msg).withFlag(flag));
    }

    @Override
    public void warn(String tag, String msg, int flag) {
        dispatch(LogEvent.obtainWarn(tag, msg).withFlag(flag));
    }

    //分发LogEvent
    public void dispatch(LogEvent event) {
        // Before attach() has run there is no appender and the event is simply dropped.
        if (appender != null) {
            appender.append(event);
        }
    }

    public void attach(Appender appender) {
        this.appender = appender;
        // The composite forwards this logger only to children already added, which is why build()
        // attaches after adding them.
        this.appender.setLogger(this);
    }

    //只能通过Builder构造AppenderLogger
    private AppenderLogger() {
    }



    public static class Builder {

        /**
         * Null means console output only; build() adds a file appender only when this is set.
         */
        private File logFile = null;
        private boolean append = true;
        private boolean bufferedIo = true;
        /**
         * Passed to BufferedWriter as its buffer size in characters when bufferedIo is true.
         */
        private int bufferSize = 1024;//buff缓冲大小
        private boolean enabled = true;
        private boolean autoClearFile = true;
        /**
         * Compared with each event's Android Log priority; the default 2 equals Log.VERBOSE, so
         * every level passes.
         */
        private int logLevel = 2;
        private boolean asyncWrite = false;//是否异步写log
        private boolean immediateFlush = true;
        /**
         * 2 * 1024 * 1024 = 2097152 bytes, compared with the file length before each write.
         */
        private int maxFileSize = 2 * 1024 * 1024;//默认最大文件
        /**
         * Handed to FileAppender.setAutoClearFile by setAutoClearFile(); when true the file
         * appender trims old .log files once.
         */
        private boolean autoClear = false; //默认不自动清除文件
        private int maxFileCount = 5;//最大文件个数
        private LogFormatter consoleFormatter = null;
        private LogFormatter fileFormatter = null;

        /**
         * 创建一个日志终端的Appender
         * @return
         * */
        private Appender createConsoleAppender() {
            AbstractAppender logCatAppender = new LogcatAppender();
            if (consoleFormatter != null) {
                logCatAppender.setFormatter(consoleFormatter);
            }
            //对日志进行过滤，只接收带有终端输出标识的日志
            logCatAppender.addFilter(new LogHandler() {
                @Override
                public int priorityOf(LogEvent event) {
                    // Accepts only events whose flags include bit 1; returning -1 marks the event
                    // as filtered out.
                    return event.hasFlag(1) ? 0 : -1;
                }

            });
            logCatAppender.setEnabled(enabled);
            return logCatAppender;
        }

        /**
         * 创建文件输出的Appender
         * @return
         * */
        private Appender createFileAppender() {

            FileAppender fileAppender = new FileAppender(logFile, append, bufferedIo, bufferSize);
            if (fileFormatter != null) {
                fileAppender.setFormatter(fileFormatter);
            }

            fileAppender.setAsync(asyncWrite);
            fileAppender.addFilter(new LogHandler() {
                @Override
                public int priorityOf(LogEvent event) {
                    // Accepts only events whose flags include bit 2, the file output bit.
                    return event.hasFlag(2) ? 0 : -1;
                }
            });
            fileAppender.setEnabled(autoClearFile);

            fileAppender.setMaxFileSize(maxFileSize);

            //设置自动清除
            fileAppender.setAutoClearFile(autoClear);
            fileAppender.setMaxFileCount(maxFileCount);

            return fileAppender;

        }

        //构造者模式来构造
        public AppenderLogger build() {
            AppenderLogger appenderLogger = new AppenderLogger();

            CompositeAppender compositeAppender = new CompositeAppender();

            compositeAppender.setEnabled(immediateFlush);
            compositeAppender.addAppender(createConsoleAppender());

            //如果也输出到文件
            if (logFile != null) {
                compositeAppender.addAppender(createFileAppender());
            }
            compositeAppender.addFilter(new LogHandler() {
                @Override
                public int priorityOf(LogEvent event) {
                    // Level filter on the composite, applied before any child sees the event; with
                    // logLevel 4 (Log.INFO), verbose (2) and debug (3) events are rejected and
                    // recycled at once.
                    return event.getLevel() < logLevel ? -1 : 0;
                }
            });
            appenderLogger.attach(compositeAppender);
            return appenderLogger;
        }

        public Builder setAsyncWrite(boolean asyncWrite) {
            this.asyncWrite = asyncWrite;
            return this;
        }

        public Builder setAutoClearFile(boolean autoClear) {
            this.autoClear = autoClear;
            return this;
        }

        public Builder setBufferedIo(boolean bufferedIo) {
            this.bufferedIo = bufferedIo;
            return this;
        }

        public Builder setFileFormatter(LogFormatter fileFormatter) {
            this.fileFormatter = fileFormatter;
            return this;
        }

        public Builder setLogFile(File logFile) {
            this.logFile = logFile;
            return this;
        }

        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setMaxFileCount(int count) {
            maxFileCount = count;
            return this;
        }

        public Builder setMaxFileSize(int size) {
            maxFileSize = size;
            return this;
        }
    }

}
