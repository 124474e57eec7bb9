/*
 * Carries one log record (tag, message, Android level and a flag bit mask) and keeps freed
 * instances in a static singly linked pool guarded by POOL_LOCK. obtain() pops a pooled instance
 * or allocates a new one. recycle() clears the fields and pushes the instance back, keeping at
 * most 50 spare instances.
 */
package com.evtanix.plat.kaihu.sdk.log;

import android.util.Log;

/**
 * 日志事件
 * 日志器通过分发这个Event到对应的输出源来实现打印日志的功能
 * 为了增强效率，Event支持对象池
 */
public class LogEvent {

    private static final Object POOL_LOCK = new Object();
    private int level;
    private int flags; //日志标识
    private String tag;
    private String msg;
    private static int poolSize;
    private static LogEvent pool;
    private LogEvent nextInPool;

    public static LogEvent obtainDebug(String tag, String msg){
        return obtain(tag, msg, Log.DEBUG);
    }

    public static LogEvent obtainError(String tag, String msg){
        return obtain(tag, msg, Log.ERROR);
    }
    public static LogEvent obtainInfo(String tag, String msg){
        return obtain(tag, msg, Log.INFO);
    }

    public static LogEvent obtainVerbose(String tag, String msg){
        return obtain(tag, msg, Log.VERBOSE);
    }

    public static LogEvent obtainWarn(String tag, String msg){
        return obtain(tag, msg, Log.WARN);
    }

    //从对象池中得到空闲对象来获取LogEvent
    public static LogEvent obtain(String tag, String msg, int level){
        synchronized (POOL_LOCK){
            //如果还有缓存
            if (pool != null){
                // Pops the head of the pool; flags are reset so a reused event starts with no flag
                // bits.
                LogEvent event = pool;
                pool = event.nextInPool;
                event.nextInPool = null;
                event.tag = tag;
                event.msg = msg;
                event.level = level;
                event.flags = 0;
                poolSize--;
                return event;
            }
        }
        //如果没有缓存
        return new LogEvent(tag, msg, level);
    }


    public LogEvent withFlag(int flags){
        // ORs bits in, so repeated calls accumulate; withFlag(1).withFlag(2) gives flags 3.
        this.flags |= flags;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public String getMsg() {
        return msg;
    }

    public String getTag() {
        return tag;
    }

    private LogEvent(String tag, String msg, int level){
        this.tag = tag;
        this.msg = msg;
        this.level = level;
    }

    /**
     * 回收LogEvent对象到对象池中
     **/
    public void recycle(){
        tag = null;
        msg = null;
        level = 0;
        flags = 0;

        synchronized (POOL_LOCK){
            // When 50 instances are already pooled, the cleared event is not kept and is left to
            // the garbage collector.
            if (poolSize < 50){//对象池只缓存50个对象
                nextInPool = pool;
                pool = this;
                poolSize++;
            }

        }
    }

    /**
     * 检查该对象是否被标识
     **/
    public boolean hasFlag(int flag){
        // True only when every bit of flag is set: with flags 3, hasFlag(2) is true, while with
        // flags 1 it is false; hasFlag(0) is always true.
        return (flags & flag) == flag;
    }

    /**
     * 清空对象池
    **/
    public static void clearPool(){
        synchronized (POOL_LOCK){
            pool = null;
            poolSize = 0;
        }
    }
}
