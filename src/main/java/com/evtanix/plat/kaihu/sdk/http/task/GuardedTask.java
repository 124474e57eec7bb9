/*
 * A Task whose run is final: it skips execute when cancelled, and on an exception it reports the
 * error through handleException and calls finish. Unlike Task.run, a normal return does not finish
 * the task, so execute, or the code it calls, must call finish. Only a finished task has its
 * watcher and engine released.
 */
package com.evtanix.plat.kaihu.sdk.http.task;

import android.util.Log;

import com.evtanix.plat.kaihu.sdk.util.Logger;

/**
 * 统一异常处理的Task。
 */
public abstract class GuardedTask extends Task {

    protected GuardedTask(int type, TaskExecutor engine) {
        super(type, engine);
    }

    /**
     * run核心方法（处理请求）。定义成final，子类不可重写。<br>
     * 执行前检查是否已取消。<br>
     * 出现异常(Exception)时调用完成{@link #finish()}，<br>
     * 任务已完成时释放相关监听和引擎。
     */
    @Override
    public final void run() {
        try {
            if (!isCancelled()) {
                this.execute();
            }
        } catch (Exception e) {
            Logger.debug(this.getClass().getSimpleName(), Log.getStackTraceString(e));
            handleException(e);
            this.finish();
        } finally {
            if (isDone()) {
                setWatcher(null);
                engine = null;
            }
        }
    }
}
