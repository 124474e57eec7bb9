package dalravex.cardrec;

import java.util.TimerTask;

/** Fires when a timed scan has run its time (on the Timer thread). */
final class TimeoutTask extends TimerTask {
	private final CaptureActivity activity;

	TimeoutTask(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.onScanTimeout();
	}
}
