/*
 * Base appender that decides whether an event is processed and makes sure a completion callback
 * follows. append() checks the enabled switch and a linked chain of LogHandler filters, then calls
 * the subclass doAppend(). A disabled appender, a filtered event or a Throwable from doAppend()
 * completes the event directly, and subclasses must call notifyCompleted() themselves when they
 * finish. Until replaced, output is formatted by a DetailLogFormatter and internal errors go to a
 * LogcatLogger.
 */
package com.evtanix.plat.kaihu.sdk.log.appender;

import com.evtanix.plat.kaihu.sdk.log.LogEvent;
import com.evtanix.plat.kaihu.sdk.log.LogcatLogger;
import com.evtanix.plat.kaihu.sdk.log.Logger;
import com.evtanix.plat.kaihu.sdk.logging.format.DetailLogFormatter;
import com.evtanix.plat.kaihu.sdk.logging.format.LogFormatter;
import com.evtanix.plat.kaihu.sdk.logging.format.LogHandler;

/**
 * 抽象类，处理过滤和分发，更加注重结构和逻辑
 * */
public abstract class AbstractAppender implements Appender {

    //过滤器，来自于Chain Of Responsibility Pattern，责任连模式
    private LogHandler filter;

    private LogFormatter formatter = new DetailLogFormatter();

    private Logger logger = new LogcatLogger();

    private boolean enabled = true;

    private OnCompletedListener onCompletedListener;



    /**
     * 依次执行过滤链检查日志事件，返回-1表示被过滤
     **/
    private int applyFilters(LogHandler filter, LogEvent event){
        if (filter == null){
            return 0;
        }
        // A Throwable from a filter is printed and leaves priority at 0, so the event continues to
        // the next filter.
        int priority = 0;
        try {
            //过滤规则调节
            priority = filter.priorityOf(event);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //优先级为0的交给后面的责任链检查
        return priority == 0 && filter.next != filter ? applyFilters(filter.next,event) : priority;
    }

    @Override
    public void setOnCompletedListener(OnCompletedListener listener) {
        onCompletedListener = listener;
    }

    @Override
    public void setLogger(Logger logger) {
        this.logger = logger;
    }


    @Override
    public void append(LogEvent event) {
        // Only -1 counts as filtered; a filter returning, say, 1 stops the chain, but the event is
        // still appended.
        if (!isEnabled() || applyFilters(getFilter(), event) == -1){
            notifyCompleted(event);
            return;
        }
        try {
            // doAppend must call notifyCompleted itself. A Throwable here is printed and completes
            // the event.
            doAppend(event);
        } catch (Throwable e) {
            e.printStackTrace();
            notifyCompleted(event);
        }
    }

    /**
     * 添加新过滤器
     **/
    public void addFilter(LogHandler newFilter){
        LogHandler previousFilter = filter;
        if (previousFilter == null){
            filter = newFilter;
        }else {
            // Walks to the tail so filters run in the order they were added.
            while (previousFilter.hasNext()){//遍历链表
                previousFilter = previousFilter.next;
            }
            previousFilter.next = newFilter;
        }
    }
    /**
     * 通知回调
     **/
    protected void notifyCompleted(LogEvent event){
        if (onCompletedListener != null){
            onCompletedListener.onCompleted(this, event);
        }
    }

    /**
     * 根据不同的实现，规定输出逻辑
     **/
    protected abstract void doAppend(LogEvent event);

    //默认的getter和setter
    public LogHandler getFilter() {
        return filter;
    }

    public LogFormatter getFormatter() {
        return formatter;
    }

    public Logger getLogger() {
        return logger;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean isEnable) {
        enabled = isEnable;
    }

    public void setFormatter(LogFormatter formatter) {
        this.formatter = formatter;
    }
}
