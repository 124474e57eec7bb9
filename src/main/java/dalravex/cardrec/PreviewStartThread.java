package dalravex.cardrec;

class PreviewStartThread extends Thread {
	final CaptureHost owner;

	PreviewStartThread(final CaptureHost h){ owner = h; }

	// Runs the owner's task off the UI thread, then notifies its handler.
	@Override
	public void run() {
		owner.runBackgroundTask(owner.taskData);
		// Message 0 is sent only after the task has returned.
		owner.taskHandler.sendEmptyMessage(0);
	}
}
