/*
 * Defines the base unit of work run on TaskManager's pool. Each task gets a sequence number at
 * construction and runs its subclass's execute() once. It reports to an optional TaskListener,
 * tagging each report with sequence, request id and task id. The manager registers the task by
 * sequence, the pool orders waiting tasks by compareTo, and finish() unregisters it. Cancelling
 * only sets a flag, checked before execute() and before each dispatch, so a running task falls
 * silent but is not interrupted.
 */
package app.download.task;

import android.util.Log;

import com.evtanix.plat.kaihu.util.KaiHuLogger;

public abstract class BaseTask implements Runnable, Comparable<BaseTask> {
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private Priority priority = Priority.NORMAL;
    /**
     * Shared by every instance and only touched under the BaseTask class lock in nextSequence().
     */
    private static short sequenceCounter;

    private int sequence = nextSequence();

    /**
     * Yields values from 1 to 32767: once the counter reaches Short.MAX_VALUE it is reset to 0, so
     * the next call returns 1 again and sequences repeat after wrapping.
     */
    private short nextSequence() {
        synchronized (BaseTask.class) {
            if (sequenceCounter >= Short.MAX_VALUE) {
                sequenceCounter = 0;
            }
            return ++sequenceCounter;
        }
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    private TaskListener taskListener;
    protected TaskManager taskManager;

    private boolean cancelled;
    private boolean finished;
    /**
     * Passed to the listener with each message; stays 0 unless a subclass sets it.
     */
    protected int taskId;
    private int requestId;

    protected BaseTask(int requestId, TaskManager taskManager) {
        this.requestId = requestId;
        this.taskManager = taskManager;
    }

    protected abstract void execute() throws Exception;

    protected final void sendMessage(int what, Object obj) {
        dispatchMessage(what, getSequence(), getRequestId(), obj);
    }

    protected final int getRequestId() {
        return requestId;
    }

    protected synchronized boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    public void removeAllMessages() {
        if (taskListener != null) {
            taskListener.removeAllMessage();
        }
    }

    protected void finish() {
        finished = true;
        taskManager.unregisterTask(this);
    }

    @Override
    public void run() {
        try {
            if (!isCancelled()) {
                execute();
            }
        } catch (Exception e) {
            KaiHuLogger.debug(getClass().getSimpleName(), Log.getStackTraceString(e));
            onException(e);
        } finally {
            finish();
            setTaskListener(null);
            taskManager = null;
        }
    }


    /**
     * 无实际内容的 message
     */
    protected final void sendEmptyMessage(int what) {
        sendMessage(what, null);
    }



    /**
     * The listener sees the message only while attached and not cancelled, but the log line is
     * written either way.
     */
    protected final void dispatchMessage(int what, int sequence, int requestId, Object obj) {
        if (taskListener != null && !isCancelled()) {
            taskListener.onTaskMessage(what, sequence, requestId, taskId, obj);
        }
        KaiHuLogger.debug(getClass().getSimpleName(), "notifyMessage " + what + ",hex:" + Integer.toHexString(what));
    }

    /**
     * send an error with a string as error message
     */
    protected final void reportErrorMessage(String error) {
        reportError(-1, error);
    }

    /**
     * send an error with error code as what and customize obj
     */
    protected final void reportError(int what, Object obj) {
        dispatchError(what, getSequence(), getRequestId(), obj);
    }

    protected final void dispatchError(int what, int sequence, int requestId, Object obj) {
        if (taskListener != null && !isCancelled()) {
            taskListener.onTaskError(what, sequence, requestId, taskId, obj);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("notifyError what: ").append(what);
        if (obj instanceof String) {
            sb.append(", obj: ").append(obj.toString());
        }
        KaiHuLogger.error(getClass().getSimpleName(), sb.toString());
    }

    public final int getSequence() {
        return sequence;
    }

    /**
     * Ignored once run() has detached the manager, and when a task tries to queue itself.
     */
    public final void enqueueNext(BaseTask task) {
        if (taskManager == null) return;
        if (task == this) return;
        taskManager.addTask(task);
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    @Override
    public int compareTo(BaseTask another) {
        if (priority == another.priority) {
            return sequence - another.sequence;
        } else {
            return another.priority.ordinal() - priority.ordinal();
        }
    }


    /**
     * @return if the event was consumed
     */
    protected boolean onError(int code, String message) {
        reportError(code, message);
        return true;
    }

    protected final boolean onException(Exception e) {
        reportErrorMessage(e.getMessage());
        return true;
    }
}
