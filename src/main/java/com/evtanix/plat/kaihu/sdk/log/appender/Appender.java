/*
 * Output target contract; CompositeAppender depends on each appended event being reported through
 * the OnCompletedListener so it can advance and recycle the event.
 */
package com.evtanix.plat.kaihu.sdk.log.appender;

import com.evtanix.plat.kaihu.sdk.log.LogEvent;
import com.evtanix.plat.kaihu.sdk.log.Logger;

/**
 * 日志输出类
 * **/
public interface Appender {


    void close();

    void append(LogEvent event);

    //设置事件监听器，在完成每个事件后回调
    void setOnCompletedListener(OnCompletedListener listener);

    //设置日志器
    void setLogger(Logger appenderLogger);

    interface OnCompletedListener{
        void onCompleted(Appender self,LogEvent event);
    }
}
