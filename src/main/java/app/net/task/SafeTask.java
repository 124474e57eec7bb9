/*
 * Runs a task's execute unless the task is cancelled, and turns any exception into an error
 * message followed by finish. A normal return does not finish the task, so the subclass must call
 * finish itself.
 */
package app.net.task;

import android.util.Log;

import com.evtanix.plat.kaihu.util.KaiHuLogger;

/**
 * 安全的Task,规避未知的异常,如果出现异常, 会调用handleException方法和设置Task的结束标志 <br>
 * 继承该类的子类不必作try catch块处理,而且要重写protected abstract void execute()方法
 */
public abstract class SafeTask extends Task {

    protected int progress;

    protected SafeTask(int taskType, TaskManager engine) {
        super(taskType, engine);

    }

    /**
     * 在SafeTask中声明了该方法，会自动调用子类重写的execute方法
     */
    @Override
    public final void run() {
        try {
            if (!isCancelled()) {
                execute();
            }
        } catch (Exception ex) {
            KaiHuLogger.debug(getClass().getSimpleName(), Log.getStackTraceString(ex));
            handleException(ex);
            finish();
        } finally {
            // Watcher and manager are dropped only once the task is finished, so an unfinished
            // task keeps them for later messages.
            if (isFinished()) {
                setWatcher(null);
                engine = null;
            }
        }
    }

}
