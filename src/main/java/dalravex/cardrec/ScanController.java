package dalravex.cardrec;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a scan on the capture screen (UI thread): starts the preview and the decode thread, asks
 * for one preview frame at a time until the engine reads a card, and takes a picture to be read
 * when the user taps.
 */
final class ScanController extends Handler implements Camera.PictureCallback {
	static final int DECODE = 1;
	static final int DECODE_SUCCEEDED = 2;
	static final int DECODE_FAILED = 3;
	static final int PICTURE = 4;
	static final int PICTURE_DONE = 5;
	static final int QUIT = 6;

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private CardInfo result;
	private boolean running;
	private boolean capturing;

	ScanController(CaptureActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new DecodeThread(activity);
		decodeThread.start();
		running = true;
		CameraEngine.getInstance().startPreview();
		requestFrame();
	}

	/** The last card read, or null while none has been. */
	CardInfo getResult() {
		return result;
	}

	private void requestFrame() {
		if (running && !capturing && !CardRecognizer.getInstance().isPaused()) {
			CameraEngine.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE);
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		switch (message.what) {
			case DECODE_SUCCEEDED:
				result = (CardInfo) message.obj;
				activity.onCardRecognized(result);
				break;
			case DECODE_FAILED:
				requestFrame();
				break;
			case PICTURE_DONE:
				capturing = false;
				CameraEngine.getInstance().startPreview();
				if (message.obj != null) {
					result = (CardInfo) message.obj;
					activity.onCardRecognized(result);
				} else {
					requestFrame();
				}
				break;
			default:
				break;
		}
	}

	/** Takes a picture to be read as a still; one at a time. */
	void triggerCapture() {
		if (!running || capturing) {
			return;
		}
		capturing = CameraEngine.getInstance().takePicture(new CaptureShutterCallback(activity), this);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (running) {
			Message.obtain(decodeThread.getHandler(), PICTURE, data).sendToTarget();
		}
	}

	/** Scanning goes on after a result was shown in the app's own view. */
	void resume() {
		CardRecognizer.getInstance().setPendingResult(false);
		capturing = false;
		CameraEngine.getInstance().startPreview();
		requestFrame();
	}

	/** Stops scanning and the decode thread; the camera is released by the capture screen. */
	void release() {
		running = false;
		Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeCallbacksAndMessages(null);
	}
}
