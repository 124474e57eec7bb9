/*
 * The base unit of work run by TaskExecutor's pool. Each task gets a wrapping id, a type and a
 * priority, and reports errors and messages to an optional TaskHandler watcher, which is skipped
 * once the task is cancelled. The default run executes unless cancelled and turns any exception
 * into an error report. It then always finishes, unregisters from the engine and drops the watcher
 * and engine. compareTo orders the executor's priority queue by priority, then by id.
 */
package com.evtanix.plat.kaihu.sdk.http.task;

import android.util.Log;

import com.evtanix.plat.kaihu.sdk.util.Logger;

/**
 * 任务基类。<br>
 * 执行到完成的这一过程称为一个任务（Task）。<br>
 * New（未开始） -> Running（正在执行） -> Finished（完成态）
 *
 */
public abstract class Task implements Runnable, Comparable<Task> {

    /**
     * 枚举、优先级<br>
     * <li>IMMEDIATE <li>HIGH <li>NORMAL <li>LOW
     */
    public static enum Priority {
        /**
         * 低
         */
        LOW,
        /**
         * 正常
         */
        NORMAL,
        /**
         * 高
         */
        HIGH,
        /**
         * 立即执行
         */
        IMMEDIATE
    }

    /**
     * 该任务id（循环生成）
     */
    private int id;

    /**
     * 是否被取消
     */
    private boolean cancelled;

    /**
     * 是否完成
     */
    private boolean done;

    /**
     * 执行优先级<br>
     * 默认normal
     */
    private Priority priority = Priority.NORMAL;

    /**
     * 附加码，随通知传给观察者
     */
    protected int extraCode;

    /**
     * 任务类型
     */
    private int taskType;

    /**
     * 异步处理观察者
     */
    private TaskHandler watcher;

    /**
     * 请求控制引擎
     */
    protected TaskExecutor engine;

    /**
     * id循环变量
     */
    private static short idSequence = 0;

    protected Task(int taskType, TaskExecutor engine) {
        this.id = generateId();
        this.taskType = taskType;
        this.engine = engine;
    }

    /**
     * This sequence is separate from BaseRequest's. Pre-increment makes ids run 1 to 32767: a call
     * at 32766 returns 32767, and the next call resets and returns 1, so 0 is never issued.
     */
    private static synchronized short generateId() {
        if (idSequence >= Short.MAX_VALUE) {
            idSequence = 0;
        }
        return ++idSequence;
    }

    /**
     * 取消该task
     */
    public synchronized void cancel() {
        // Synchronized with isCancelled so run's check on a pool thread sees the flag. A task
        // already inside execute keeps running, but its notifications to the watcher stop.
        this.cancelled = true;
    }

    /**
     * @param that
     * @return 若值为负，则该task先执行； 为正则反之。
     * <li>先比较优先级，若优先级相等，则再比较Task对象的创建后的序号。
     */
    @Override
    public int compareTo(Task that) {
        // Higher priority sorts first: HIGH (ordinal 2) against NORMAL (1) gives 1 - 2 = -1. Equal
        // priorities fall back to the id, so id 5 against id 9 gives -4. After the id wraps, new
        // tasks with small ids go ahead of older ones with large ids, and reordering the enum
        // changes scheduling.
        if (this.priority == that.priority) {
            return this.id - that.id;
        } else {
            return that.priority.ordinal() - this.priority.ordinal();
        }
    }

    /**
     * 向引擎提交另一个task。
     *
     * @param task
     */
    public final void submitTask(Task task) {
        // A task cannot submit itself. Once run has cleared the engine, submissions are dropped
        // silently.
        if (this.engine != null && task != this) {
            engine.addTask(task);
        }

    }

    public final int getId() {
        return this.id;
    }

    protected final int getTaskType() {
        return this.taskType;
    }

    protected synchronized boolean isCancelled() {
        return this.cancelled;
    }

    public boolean isDone() {
        return done;
    }

    protected final void reportError(String message) {
        notifyError(-1, message);
    }

    /**
     * 仅通知处理
     *
     * @param what
     */
    protected final void notifyMessageOnly(int what) {
        notifyMessage(what, null);
    }

    /**
     * 处理task相关异常
     *
     * @param e
     * @return true: 表示可自行消费掉，false: 反之，继续分发给监听者。
     */
    protected final boolean handleException(Exception e) {
        // Always returns true, and the reported message may be null.
        reportError(e.getMessage());
        return true;
    }

    /**
     * task请求失败通知监听者
     *
     * @param errorType
     * @param message
     * @return true: 则不需进一步的处理，false: 反之
     */
    protected boolean onFail(int errorType, String message) {
        notifyError(errorType, message);
        return true;
    }

    /**
     * 清除所有消息。
     */
    public void clearMessages() {
        if (watcher != null) {
            watcher.removeAllMessage();
        }
    }

    /**
     * 任务最终执行的工作
     */
    protected abstract void execute() throws Exception;

    /**
     * run核心方法。<br>
     * 执行前检查是否已取消。<br>
     * 执行排除异常(Exception)后最后都要调完成{@link #finish()}，<br>
     * 然后释放相关监听和引擎。
     */
    @Override
    public void run() {
        try {
            if (!isCancelled()) {
                this.execute();
            }
        } catch (Exception e) {
            Logger.debug(this.getClass().getSimpleName(), Log.getStackTraceString(e));
            handleException(e);
        } finally {
            // Runs even for a cancelled task, so the engine's map never keeps a task that has
            // passed through run.
            finish();
            setWatcher(null);
            engine = null;
        }
    }

    /**
     * 完成后处理工作
     */
    protected void finish() {
        // Needs a non-null engine, so it must be called before run's finally block clears it.
        this.done = true;
        engine.removeFinished(this);
    }

    protected final void dispatchError(int what, int taskId, int taskType, Object msgObj) {

        // Reads the watcher into a local so that a setWatcher(null) from another thread between
        // the check and the call cannot cause a NullPointerException. The error is logged even
        // with no watcher or after cancellation.
        TaskHandler current = watcher;
        if (current != null && !isCancelled()) {
            current.onTaskError(what, taskId, taskType, extraCode, msgObj);
        }
        StringBuilder builder = new StringBuilder();
        builder.append("notifyError what: ");
        builder.append(what);
        // Only a String payload is added to the log line; other objects are left out.
        if (msgObj instanceof String) {
            builder.append(", obj: ");
            builder.append((String) msgObj);
        }
        Logger.error(this.getClass().getSimpleName(), builder.toString());
    }

    /**
     * 通知监听器出现异常。
     *
     * @param what
     * @param obj
     */
    protected final void notifyError(int what, Object obj) {
        dispatchError(what, getId(), getTaskType(), obj);
    }

    protected final void dispatchMessage(int what, int taskId, int taskType, Object obj) {
        TaskHandler current = watcher;
        if (current != null && !isCancelled()) {
            current.onTaskMessage(what, taskId, taskType, extraCode, obj);
        }
        // Logs the code in decimal and hex whether or not a watcher was called.
        Logger.debug(this.getClass().getSimpleName(), "notifyMessage " + what + ",hex:" + Integer.toHexString(what));
    }

    protected final void notifyMessage(int what, Object obj) {
        dispatchMessage(what, getId(), getTaskType(), obj);
    }

    public void setWatcher(TaskHandler watcher) {
        this.watcher = watcher;
    }
}
