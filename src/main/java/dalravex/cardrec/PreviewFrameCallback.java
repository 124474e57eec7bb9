/*
 * Forwards one camera preview frame to a handler as a message carrying the frame bytes plus the
 * owner's preview width and height. Each setHandler call arms a single delivery: the handler is
 * cleared after sending, so later frames only log a warning.
 */
package dalravex.cardrec;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

final class PreviewFrameCallback implements Camera.PreviewCallback {
	private final CameraEngine owner;
	private Handler handler;
	private final boolean oneShot;
	private int what;

	PreviewFrameCallback(CameraEngine owner, boolean oneShot) {
		this.owner = owner;
		this.oneShot = oneShot;
	}

	void setHandler(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Point cameraResolution = owner.getPreviewSize();
		// The camera's preview callback is removed after this frame when oneShot is false.
		if (!oneShot) {
			camera.setPreviewCallback(null);
		}
		if (handler != null) {
			Message message = handler.obtainMessage(what,cameraResolution.x,cameraResolution.y, data);
			message.sendToTarget();
			handler = null;
		} else {
			LogUtil.warn("Got preview callback, but no handler for it");
		}
	}
}
