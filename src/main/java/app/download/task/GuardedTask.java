/*
 * Makes a task that may run several times: a normal return from execute() leaves it registered
 * with its listener attached, so updateProgress() can resubmit it to the pool. It is released only
 * after finish(), which an exception forces.
 */
package app.download.task;

import android.util.Log;

import com.evtanix.plat.kaihu.util.KaiHuLogger;

public abstract class GuardedTask extends BaseTask {

	protected int progress;
	
	protected GuardedTask(int requestId, TaskManager taskManager) {
		super(requestId, taskManager);
	}

	protected void updateProgress(int progress) {
		this.progress = progress;
		resubmit();
	}

	protected void resubmit() {
		taskManager.resubmitTask(this);
	}

	@Override
	public final void run() {
		try {
		    if (!isCancelled()) {
		        execute();
		    }
		} catch (Exception e) {
		    KaiHuLogger.debug(getClass().getSimpleName(), Log.getStackTraceString(e));
		    onException(e);
		    finish();
		} finally {
		    if (isFinished()) {
		        setTaskListener(null);
		        taskManager = null;
		    }
		}
	}

}
