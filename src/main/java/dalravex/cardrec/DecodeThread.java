/*
 * Runs a looper thread that hosts a DecodeHandler for the activity; getHandler blocks on a latch
 * until run has created that handler.
 */
package dalravex.cardrec;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {
	private final CaptureActivity activity;
	private Handler handler;
	private final CountDownLatch latch;

	DecodeThread(CaptureActivity activity) {
		this.activity = activity;
		this.latch = new CountDownLatch(1);
	}

	Handler getHandler() {
		try {
			// If the wait is interrupted, it ends early and the handler returned may still be
			// null.
			latch.await();
		} catch (InterruptedException ie) {}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity);
		latch.countDown();
		Looper.loop();
	}
}
