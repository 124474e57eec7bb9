package com.evtanix.plat.kaihu.sdk.logging.format;

import com.evtanix.plat.kaihu.sdk.log.LogEvent;

/**
 * 日志的格式化接口
 */
public interface LogFormatter {
    /**
     * 格式化的日志消息
     *
     * @param event 日志的事件
     * @return 消息
     */
    String formatMessage(LogEvent event);

    /**
     * 格式化的全部日志消息
     *
     * @param event 日志的事件
     * @return 消息
     */
    String formatFull(LogEvent event);

    /**
     * 格式化的缩写消息
     *
     * @param event 日志的事件
     * @return 消息
     */
    String formatShort(LogEvent event);
}
