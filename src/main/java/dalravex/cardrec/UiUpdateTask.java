package dalravex.cardrec;

/** On the UI thread after a scan timeout: tells the capture screen's handler (message 1003). */
final class UiUpdateTask implements Runnable {
	private final CaptureActivity activity;

	UiUpdateTask(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.getHandler() != null) {
			activity.getHandler().sendEmptyMessage(1003);
		}
	}
}
