package dalravex.cardrec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * The capture screen's camera: opens it on the preview surface, hands single preview frames to
 * the decode thread, takes pictures, focuses and switches the torch. One camera at a time.
 */
final class CameraEngine {
	private static CameraEngine instance;

	private Context context;
	private Camera camera;
	private SurfaceHolder previewHolder;
	private boolean previewing;
	private final Point screenSize = new Point();
	private final Point previewSize = new Point();
	private final PreviewFrameCallback previewCallback = new PreviewFrameCallback(this, true);

	private CameraEngine() {
	}

	static synchronized CameraEngine getInstance() {
		if (instance == null) {
			instance = new CameraEngine();
		}
		return instance;
	}

	static void init(Application application) {
		CameraEngine engine = getInstance();
		engine.context = application;
		DisplayMetrics metrics = application.getResources().getDisplayMetrics();
		engine.screenSize.set(metrics.widthPixels, metrics.heightPixels);
	}

	void setPreviewHolder(SurfaceHolder holder) {
		this.previewHolder = holder;
	}

	/**
	 * Degrees the preview must turn to stand upright on the current display (back camera 0).
	 */
	int getDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		int degrees = 0;
		if (context != null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			switch (windowManager.getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_90: degrees = 90; break;
				case Surface.ROTATION_180: degrees = 180; break;
				case Surface.ROTATION_270: degrees = 270; break;
				default: degrees = 0; break;
			}
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * Opens the camera on the preview surface; an open camera is kept. Throws when the camera
	 * cannot be had.
	 */
	void openCamera(Activity activity, int cameraId, int orientation) throws IOException {
		if (camera != null) {
			return;
		}
		Camera opened = Camera.open(cameraId);
		if (opened == null) {
			throw new IOException("camera " + cameraId + " not available");
		}
		camera = opened;
		camera.setDisplayOrientation(orientation);
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (size != null) {
			previewSize.set(size.width, size.height);
		}
		camera.setPreviewDisplay(previewHolder);
	}

	void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * The next preview frame goes to handler as message what (arg1, arg2 = preview size).
	 */
	void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, what);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** Taking a picture stops the preview; startPreview starts it again. */
	boolean takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback jpeg) {
		if (camera == null || !previewing) {
			return false;
		}
		previewing = false;
		camera.takePicture(shutter, null, jpeg);
		return true;
	}

	void focus() {
		if (camera != null && previewing) {
			try {
				camera.autoFocus(null);
			} catch (RuntimeException e) {
				LogUtil.warn("autoFocus failed: " + e.getMessage());
			}
		}
	}

	void setFlashOn() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	void setFlashOff() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes != null && modes.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	void release() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			if (previewing) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
		}
		previewing = false;
	}

	Point getScreenSize() {
		return screenSize;
	}

	Point getPreviewSize() {
		return previewSize;
	}
}
