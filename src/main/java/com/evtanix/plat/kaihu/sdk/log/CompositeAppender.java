/*
 * Passes one event through its child appenders strictly in order, moving to the next child only
 * when the previous one reports completion through onCompleted. After the last child it completes
 * the event on itself, and because it is its own listener, that recycles the event into the pool.
 */
package com.evtanix.plat.kaihu.sdk.log;

import com.evtanix.plat.kaihu.sdk.log.appender.AbstractAppender;
import com.evtanix.plat.kaihu.sdk.log.appender.Appender;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合的Appender，会执行添加的所有Appender
 **/
public class CompositeAppender extends AbstractAppender implements Appender.OnCompletedListener {

    private List<Appender> appenders = new ArrayList<>(3);

    private void dispatchTo(int index, LogEvent event){
        //如果自身是最后一个Appender且已经处理完了，那么回收event
        if (index < appenders.size()){
            appenders.get(index).append(event);
        }else {
            // Example with two children: child 0 completes, so index 1 runs child 1; child 1
            // completes, index 2 equals size, and this branch triggers the recycle.
            notifyCompleted(event);
        }
    }

    @Override
    public void setLogger(Logger logger) {
        super.setLogger(logger);
        for (Appender appender : appenders){
            appender.setLogger(logger);
        }
    }

    @Override
    public void onCompleted(Appender source, LogEvent event) {
        //如果this已经处理完了，那么释放该event
        if (source == this){
            event.recycle();
        }else {
            //执行下一个Appender
            dispatchTo(appenders.indexOf(source) + 1,event);
        }
    }

    /**
     * 关闭所有的Appender
     * **/
    @Override
    public void close() {
        for(Appender appender : appenders){
            appender.close();
        }

    }

    public CompositeAppender(){
        setOnCompletedListener(this);
    }

    @Override
    protected void doAppend(LogEvent event) {
        dispatchTo(0,event);
    }


    public void addAppender(Appender appender){
        appender.setOnCompletedListener(this);
        appenders.add(appender);
    }
}
