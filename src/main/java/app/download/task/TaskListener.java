/*
 * Callback contract that receives task messages and errors, each tagged with what, task, request
 * and subtype ids.
 */
package app.download.task;

public interface TaskListener {
	public void removeAllMessage();//清除所有未发送处理的消息
	public void onTaskMessage(int what, int taskId, int requestId, int subType, Object obj);
	public void onTaskError(int what, int taskId, int requestId, int subType, Object obj);
}
