/*
 * Base unit of background work run by TaskManager. Each instance gets a rolling numeric id and
 * carries a priority used for queue ordering. It reports messages and errors to an optional
 * TaskWatcher and suppresses them after cancel. run calls execute and then always calls finish,
 * which marks the task done and removes it from its manager; the watcher and manager references
 * are then cleared, so later notifications go nowhere.
 */
package app.net.task;

import android.util.Log;

import com.evtanix.plat.kaihu.util.KaiHuLogger;

public abstract class Task implements Runnable, Comparable<Task> {

    public static enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    private Priority priority = Priority.NORMAL;

    private static short sequence;

    private boolean cancelled;

    private boolean finished;

    private int taskId;

    private int taskType;

    protected int subType; // 子类型

    protected TaskManager engine;

    private TaskWatcher watcher;

    /**
     * 获取顺序序列
     */
    private static synchronized short nextSequence() {
        // Ids run from 1 to 32767 and wrap: when the counter reaches Short.MAX_VALUE it resets to
        // 0 and the next id is 1, so ids repeat after 32767 tasks.
        if (sequence >= Short.MAX_VALUE) {
            sequence = 0;
        }
        return ++sequence;
    }

    /**
     * 任务类构造函数
     * @param taskType  任务类型
     * @param engine
     */
    protected Task(int taskType, TaskManager engine) {
        this.taskId = nextSequence();
        this.taskType = taskType;
        this.engine = engine;
    }

    @Override
    public int compareTo(Task other) {
        // Higher priority sorts first: this HIGH (2) against other LOW (0) yields 0-2 = -2. Equal
        // priorities fall back to id order, so earlier tasks run first until the id counter wraps.
        if (this.priority == other.priority) {
            return this.taskId - other.taskId;
        } else {
            return other.priority.ordinal() - this.priority.ordinal();
        }
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    public void setWatcher(TaskWatcher watcher) {
        this.watcher = watcher;
    }

    /**
     * 通知消息到对应的UI
     */
    protected final void notifyMessage(int what, int taskId, int taskType, Object obj) {
        // Reads the watcher into a local once, so a concurrent setWatcher(null) cannot null it
        // between the check and the call.
        TaskWatcher current = watcher;
        if (current != null) {
            if (!isCancelled()) {
                current.onTaskMessage(what, taskId, taskType, subType, obj);
            }
        }
        // Logging happens even when nothing is delivered.
        KaiHuLogger.debug(getClass().getSimpleName(),
                "notifyMessage " + what + ',' + "hex:" + Integer.toHexString(what));
    }

    /**
     * 发送消息到UI
     * @param what
     */
    protected final void sendMessage(int what) {
        sendMessage(what, null);
    }

    protected final void sendMessage(int what, Object obj) {
        notifyMessage(what, getTaskId(), getTaskType(), obj);
    }

    /**
     * 发送错误消息通知
     * @param errType
     * @param taskId
     * @param taskType
     * @param err
     */
    protected final void notifyError(int errType, int taskId, int taskType, Object err) {
        TaskWatcher current = watcher;
        if (current != null) {
            if (!isCancelled()) {
                current.onTaskError(errType, taskId, taskType, subType, err);
            }
        }
        StringBuilder buf = new StringBuilder();
        buf.append("notifyError what: ").append(errType);
        if (err instanceof String)
            buf.append(", obj: ").append(err.toString());
        KaiHuLogger.info(getClass().getSimpleName(), buf.toString());

    }

    /**
     * 发送错误消息通知
     */
    protected final void sendError(int what, Object obj) {
        notifyError(what, getTaskId(), getTaskType(), obj);
    }

    /**
     * 发送错误消息
     * @param errmsg
     */
    protected final void sendErrorText(String errmsg) {
        sendError(-1, errmsg);
    }


    /**
     * 具体任务执行函数, 由子类重写
     *
     * @throws Exception
     */
    protected abstract void execute() throws Exception;

    /**
     * Task处理错误信息函数, 错误信息会发送到UI
     * @param errcode  错误码
     * @param errdesc  错误描述
     * @returns true 处理成功
     */

    protected boolean handleError(int errcode, String errdesc) {
        // Default handling forwards the code and text to the watcher and reports the error as
        // handled.
        sendError(errcode, errdesc);
        return true;
    }

    /**
     * 处理异常信息
     * @param ex
     */
    protected final boolean handleException(Exception ex) {
        // Always sent as error code -1 with the exception message, which may be null.
        sendErrorText(ex.getMessage());
        return true;
    }

    /**
     * 获取任务ID, 每个任务类实例都有一个ID
     * @return  任务ID
     */
    public final int getTaskId() {
        return taskId;
    }

    /**
     * 获取任务类型
     */
    protected final int getTaskType() {
        return taskType;
    }

    /**
     * 任务是否已取消
     * @return true 任务已取消
     */
    protected synchronized boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * 清除发送到UI的消息
     */
    public void clearMessages() {
        if (watcher != null) {
            watcher.removeAllMessage();
        }
    }

    /**
     * 任务完结，什么时候调用由子类的该方法重写时确定
     */
    protected void finish() {
        // Requires engine to be non-null, which holds until run or SafeTask.run clears it.
        this.finished = true;
        engine.removeTask(this);
    }

    public void run() {
        try {
            if (!isCancelled()) {
                execute();
            }
        } catch (Exception ex) {
            KaiHuLogger.debug(getClass().getSimpleName(), Log.getStackTraceString(ex));
            handleException(ex);
        } finally {
            // finish runs even after a cancel or an exception, so a plain Task always leaves the
            // manager's table when run returns.
            finish();
            setWatcher(null);
            engine = null;
        }
    }
}
