/*
 * Wraps the legacy android.hardware.Camera for capture. The caller opens a camera with openCamera,
 * picks sizes with getPreviewSize and getPictureSize, then calls applyParameters,
 * setPreviewSurface and startPreview. takePicture stores its arguments in fields and hands the
 * capture to pictureCallback, which holds a reference back to this manager. saveBitmap reads the
 * stored savePath. Most methods do nothing while no camera is open, but
 * setCameraDisplayOrientation and startPreview need one. release stops the preview and frees the
 * camera.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.Logger2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraManager2 {
	private Camera camera;
	private int cameraId;
	private boolean previewing;
	boolean frontFacing;
	boolean isHead;

	/**
	 * The finally block resets the flags and releases the camera even when stopping the preview
	 * throws; that exception still reaches the caller afterwards.
	 */
	public void release() throws Exception {
		try {
			stopPreviewSafely();
		} finally {
			frontFacing = false;
			isHead = false;
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * Each of the three steps is tried on its own, so one failure does not skip the rest. Only the
	 * last exception caught is rethrown, and only after previewing has been cleared.
	 */
	public void stopPreviewSafely() throws Exception {
		if (camera != null) {
			Exception exception = null;
			try {
				camera.setPreviewCallback(null);
			} catch (Exception e) {
				exception = e;
				e.printStackTrace();
			}
			try {
				camera.cancelAutoFocus();
			} catch (Exception e) {
				exception = e;
				e.printStackTrace();
			}
			try {
				camera.stopPreview();
			} catch (Exception e) {
				exception = e;
				e.printStackTrace();
			}
			previewing = false;
			if (exception != null) throw exception;
		}
	}

	/**
	 * The back camera with the highest index wins unless isHead is set; then the loop stops at the
	 * first front camera. With cameras [back 0, front 1], isHead true gives id 1 and frontFacing
	 * true; isHead false gives id 0.
	 */
	public Camera openCamera(boolean isHead) throws RuntimeException {
		int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		int cameraId = 0;
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && isHead) {
				cameraId = i;
				frontFacing = true;
				break;
			}
		}

		// isHead is stored before the open attempt, so it stays set even when Camera.open throws.
		// The cameraId field changes only after a successful open.
		this.isHead = isHead;
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			// The rethrown exception keeps the cause and adds isHead to the message.
			throw new RuntimeException(e.getMessage() + "; isHead " + isHead, e);
		}
		this.cameraId = cameraId;
		Logger2.debug("CameraMgr", "CameraId " + cameraId);
		return camera;
	}

	/**
	 * Returns null when no camera is open or the parameters cannot be read.
	 */
	public Camera.Size getPreviewSize(int width, int height, boolean isPortrait) {
		Camera.Size previewSize = null;
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				List<android.hardware.Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
				previewSize = chooseOptimalSize(previewSizes, width, height, isPortrait);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return previewSize;
	}

	/**
	 * Uses the app-specific external files directory when external storage is mounted and the
	 * internal files directory otherwise, and creates it if missing.
	 */
	private File getSaveDir(Context context) {
		File saveDir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			saveDir = context.getExternalFilesDir(null);
		} else {
			saveDir = context.getFilesDir();
		}
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		return saveDir;
	}

	/**
	 * 自动调焦
	 */
	public void autoFocus() {
		// Runs only while previewing, which takePicture clears. AutoFocusListener receives this
		// manager.
		if (camera != null && previewing) {
			try {
				camera.autoFocus(new AutoFocusListener(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each mode is set only when the supported list contains it; listContains treats a null list
	 * as unsupported.
	 */
	public void applyParameters(Context context, Camera.Size previewSize, Camera.Size pictureSize) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();

			// set common options
			if (listContains(Camera.Parameters.SCENE_MODE_AUTO, parameters.getSupportedSceneModes())) {
				parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
			}

			if (listContains(Camera.Parameters.ANTIBANDING_AUTO, parameters.getSupportedAntibanding())) {
				parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
			}

			List<Integer> supportedPictureFormats = parameters.getSupportedPictureFormats();
			if (listContains(ImageFormat.JPEG, supportedPictureFormats)) {
				parameters.setPictureFormat(ImageFormat.JPEG);
			}

			if (listContains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getSupportedFocusModes())) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}

			if (listContains(Camera.Parameters.FLASH_MODE_OFF, parameters.getSupportedFlashModes())) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			try {
				parameters.setJpegQuality(CameraProfile.getJpegEncodingQualityParameter(cameraId, CameraProfile.QUALITY_HIGH));
			} catch (Exception e) {
				Logger2.error("CameraMgr", e.getMessage());
			}

			// Exposure is reset to 0 only when the supported range spans both sides of zero.
			if (parameters.getMinExposureCompensation() < 0 && parameters.getMaxExposureCompensation() > 0) {
				parameters.setExposureCompensation(0);
			}

			if (listContains(Camera.Parameters.WHITE_BALANCE_AUTO, parameters.getSupportedWhiteBalance())) {
				parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			}
			// set preview size and make any resize, rotate or
			// reformatting changes here

			parameters.setPreviewSize(previewSize.width, previewSize.height);
			// previewSize and pictureSize must be non-null here. getPreviewSize and getPictureSize
			// can return null.
			parameters.setPictureSize(pictureSize.width, pictureSize.height);

			// The display orientation is applied directly to the camera, before the parameters are
			// set. A failure in setParameters is only printed.
			setCameraDisplayOrientation(context);

			try {
				camera.setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null list counts as not containing the value.
	 */
	public <T> boolean listContains(T input, List<T> list) {
		boolean contains = false;
		if (list != null) {
			contains = list.contains(input);
		}
		return contains;
	}

	int displayOrientation;

	/**
	 * If the lookup throws, result stays 90. A front camera with orientation 270 at rotation 90
	 * gives (270+90)%360 = 0, then the mirror step gives (360-0)%360 = 0. A back camera with
	 * orientation 90 at rotation 0 gives (90-0+360)%360 = 90.
	 */
	public void setCameraDisplayOrientation(Context context) {
		int result = 90;
		try {
			android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, cameraInfo);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int rotation = wm.getDefaultDisplay().getRotation();
			int degrees = 0;
			switch (rotation) {
				case Surface.ROTATION_0:
					degrees = 0;
					break;
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
			}
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (cameraInfo.orientation + degrees) % 360;
				result = (360 - result) % 360; // compensate the mirror
			} else { // back-facing

				result = (cameraInfo.orientation - degrees + 360) % 360;
			}

			Logger2.debug("CameraMgr", "wm rotation:" + rotation + " facing:" + cameraInfo.facing + " cameraInfo.orientation:" + cameraInfo.orientation + " result:" + result);
		} catch (Exception e) {
		}
		// The camera must already be open; this line has no null check.
		displayOrientation = result;
		camera.setDisplayOrientation(displayOrientation);
	}


	/**
	 * The camera must be open. A null callback leaves any earlier callback in place. A failure of
	 * cancelAutoFocus is printed and leaves previewing true.
	 */
	public void startPreview(Camera.PreviewCallback previewCallback) throws Exception {
		if (previewCallback != null) {
			camera.setPreviewCallback(previewCallback);
		}
		camera.startPreview();
		previewing = true;
		try {
			camera.cancelAutoFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPreviewSurface(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	Context context;
	String savePath;
	PhotoCallback photoCallback;
	FrameSize surfaceSize;
	Rect cropRect;

	/**
	 * The request is kept in fields because the picture arrives later through pictureCallback. The
	 * context is swapped for the plugin context. previewing is cleared so autoFocus stops issuing
	 * focus calls.
	 */
	public void takePicture(Context context, String savePath, PhotoCallback photoCallback, FrameSize surfaceSize, Rect cropRect) throws Exception {
		if (camera != null) {
			this.context = PluginUtils.getPluginContext(context);
			this.savePath = savePath;
			this.photoCallback = photoCallback;
			this.surfaceSize = surfaceSize;
			this.cropRect = cropRect;
			previewing = false;
			camera.takePicture(null, null, pictureCallback);
		}
	}

	/**
	 * Same lookup as getPreviewSize, but over the supported picture sizes.
	 */
	public Camera.Size getPictureSize(int width, int height, boolean isPortrait) {
		Camera.Size pictureSize = null;
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				List<android.hardware.Camera.Size> sizes = parameters.getSupportedPictureSizes();
				pictureSize = chooseOptimalSize(sizes, width, height, isPortrait);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pictureSize;
	}

	/**
	 * Created once per manager and reused for every takePicture call.
	 */
	Camera.PictureCallback pictureCallback = new PictureListener(this);


	/**
	 * Maps a rectangle from surface coordinates to picture coordinates, treating the picture as
	 * rotated 90 degrees. Picture width is divided by surface height, picture height by surface
	 * width, and the larger ratio scales both axes. With surface 1080x1920 and picture 4000x3000,
	 * wrate ≈ 2.083 and hrate ≈ 2.778, so left 100 becomes 277.
	 */
	Rect computeCropRect(FrameSize surfaceSize, Rect srcRect, FrameSize srcPic) {

		int sw = surfaceSize.width, sh = surfaceSize.height;
		int rw = srcRect.width(), rh = srcRect.height();
		int pw = srcPic.width, ph = srcPic.height;
		Logger2.debug("CameraMgr", "surface.W " + sw + " .H " + sh);
		Logger2.debug("CameraMgr", "rect.W " + rw + " .H " + rh);
		Logger2.debug("CameraMgr", "srcPic.W " + pw + " .H " + ph);

		float wrate = pw * 1f / sh;
		float hrate = ph * 1f / sw;
		Logger2.debug("CameraMgr", "wrate " + wrate + " hRate " + hrate);
		float rate = Math.max(wrate, hrate);
		int rl = (int) (srcRect.left * rate);
		int rt = (int) (srcRect.top * rate);
		int rr = (int) (srcRect.right * rate);
		int rb = (int) (srcRect.bottom * rate);
		Rect des = new Rect(rl, rt, rr, rb);

		Logger2.debug("CameraMgr", "des.Wid " + des.width() + " des.Hei " + des.height());
		return des;
	}

	/**
	 * In portrait the target is swapped so it is compared in landscape order. The first pass keeps
	 * sizes within 0.1 of the target aspect ratio and picks the closest height; the first size
	 * wins a tie. For portrait 1080x1920 the target is 1920x1080, ratio 1.778. 1920x1080 matches
	 * with delta 0, 1280x720 with delta 360, and 1440x1080 is skipped. A null or empty list gives
	 * null.
	 */
	public static Camera.Size chooseOptimalSize(List<Camera.Size> sizes, int minWidth, int minHeight, boolean isPortrait) {
		int width, height;
		if (isPortrait) {
			width = minHeight;
			height = minWidth;
		} else {
			width = minWidth;
			height = minHeight;
		}
		double ratio = width * 1.0 / height;
		if (sizes == null)
			return null;
		double minDeltaHeight = Double.MAX_VALUE;
		Camera.Size optimalSize = null;
		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			double curRatio = size.width * 1.0 / size.height;
			Logger2.debug("CameraMgr", "size wid " + size.width + " hei " + size.height + " ratio " + curRatio);
			if (Math.abs(curRatio - ratio) > 0.1)
				continue;
			if (Math.abs(size.height - height) < minDeltaHeight) {
				optimalSize = size;
				minDeltaHeight = Math.abs(size.height - height);
			}

		}
		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDeltaHeight = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - height) < minDeltaHeight) {
					optimalSize = size;
					minDeltaHeight = Math.abs(size.height - height);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Returns a new bitmap rotated by angle degrees, with filtering on.
	 */
	Bitmap rotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/**
	 * Writes to savePath when it is set; otherwise to images/<current millis>.jpg under the save
	 * directory, at JPEG quality 100. A null bitmap still creates an empty file. Write errors are
	 * only printed, and the path is returned anyway.
	 */
	String saveBitmap(Context context, Bitmap bitmap) {
		File file;
		if (!TextUtils.isEmpty(savePath)) {
			file = new File(savePath);
		} else {
			File saveDir = getSaveDir(context);
			File imgDir = new File(saveDir, "images");
			if (!imgDir.exists()) {
				imgDir.mkdirs();
			}
			long currentTimeMillis = System.currentTimeMillis();
			file = new File(imgDir, currentTimeMillis + ".jpg");
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			if (bitmap != null) {
				Logger2.debug("CameraMgr", "takePicBitmap rowBytes " + bitmap.getRowBytes());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			}
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(fos);
		}
		return file.getPath();
	}


	/**
	 * Callback interface for reporting the saved photo path.
	 */
	public interface PhotoCallback {
		void onPhotoSaved(String filePath);
	}


	/**
	 * Mutable width and height pair used for surface and picture dimensions.
	 */
	public static class FrameSize {
		public int width;
		public int height;

		public FrameSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

	}
}
