/*
 * Links handlers into a chain through next; hasNext is false for a null link or for one pointing
 * back to the handler itself.
 */
package com.evtanix.plat.kaihu.sdk.logging.format;

import com.evtanix.plat.kaihu.sdk.log.LogEvent;

/**
 * 日志处理器
 */
public abstract class LogHandler {

    public LogHandler next;

    /**
     * 是否存在下一个处理器
     *
     * @return boolean
     */
    public boolean hasNext() {
        return next != null && next != this;
    }


    public abstract int priorityOf(LogEvent logEvent);
}
