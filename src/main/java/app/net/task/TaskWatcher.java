/*
 * onTaskError and onTaskMessage are called by Task only while the task is not cancelled.
 */
package app.net.task;

/**
 * Task 监听接口, onTaskError接收任务的错误通知, onTaskMessage接收任务的消息通知
 */
public interface TaskWatcher {

    void removeAllMessage();

    void onTaskError(int what, int taskId, int taskType, int subType, Object err);

    void onTaskMessage(int what, int taskId, int taskType, int subType, Object obj);
}
