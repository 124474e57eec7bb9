package app.log.appender;

import app.log.InternalLogger;
import app.log.LogEvent;

/**
 * Appender接口
 * 方法列表
 */
public interface Appender {

    /**
     * 外部使用时，直接调用此方法
     * @param event
     */
    void append(LogEvent event);

    /**
     * Sets the listener that is notified once an event
     * has been handled by the appender, also in asyncMode
     */
    void setOnCompletedListener(OnCompletedListener listener);

    /**
     * 关闭output channel
     */
    void close();

    /**
     * InternalLogger
     * @param internalLogger
     */
    void setLogger(InternalLogger internalLogger);

    /**
     * Called once an event has been handled, including when it was filtered out or dropped
     * unwritten, so a caller can track pending events.
     */
    public interface OnCompletedListener {

        /**
         * 回调，一个operation(the log event) was completed
         *
         * @param appender
         * @param event
         */
        void onCompleted(Appender appender, LogEvent event);
    }
}
