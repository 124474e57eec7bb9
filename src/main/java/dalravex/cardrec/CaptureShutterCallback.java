package dalravex.cardrec;

import android.hardware.Camera;

/** The moment a picture is taken: the capture screen plays its shutter sound. */
final class CaptureShutterCallback implements Camera.ShutterCallback {
	private final CaptureActivity activity;

	CaptureShutterCallback(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShutter() {
		activity.onShutterFired();
	}
}
