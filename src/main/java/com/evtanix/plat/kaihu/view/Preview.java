/*
 * Hosts a camera SurfaceView under a MaskView and drives CameraManager2 through their lifecycle.
 * open must run first: it opens the camera, adds both children and registers for surface
 * callbacks. onLayout then fetches the preview size and fits both children to its aspect ratio.
 * surfaceChanged picks a picture size, configures the camera with that preview size and starts the
 * preview. takePicture crops with a mask rectangle, touches on the mask request autofocus, and
 * surfaceDestroyed and release stop and free the camera.
 */
package com.evtanix.plat.kaihu.view;

import com.evtanix.plat.kaihu.R;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.plat.kaihu.support.CameraManager2;
import com.evtanix.plat.kaihu.support.CameraManager2.Dimension;
import com.evtanix.plat.kaihu.support.CameraManager2.PhotoSavedCallback;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.ToastUtil;

import java.util.Objects;

public class Preview extends ViewGroup implements SurfaceHolder.Callback, View.OnTouchListener {

	private CameraManager2 cameraController;
	MaskView maskView;
	private SurfaceView surfaceView;
	private boolean frontCamera;
	private Size previewSize;
	private Size picSize;
	private boolean firstSurface = true;
	private PreviewListener listener;

	/**
	 * onSizeChanged receives the surface height, onError receives layout and preview-start
	 * failures, and onSurfaceReset fires on each surface change after the first.
	 */
	public interface PreviewListener {
		void onSizeChanged(int picHeight);

		void onError(Exception e);

		void onSurfaceReset();
	}

	private boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public void release() throws Exception {
		if (surfaceView != null) {
			// Unregisters first, so no surface callback reaches the camera after it is released.
			surfaceView.getHolder().removeCallback(this);
		}
		cameraController.release();
	}

	public void open(Context context, boolean frontCamera, int boxType) throws RuntimeException {
		this.frontCamera = frontCamera;
		cameraController = new CameraManager2();
		cameraController.setCaptureType(boxType);
		// requireNonNull throws NullPointerException, a RuntimeException, when the camera fails to
		// open, before any child is added.
		Objects.requireNonNull(cameraController.openCamera(frontCamera), "camera open is null, so fail");
		surfaceView = new SurfaceView(context);
		maskView = new MaskView(context, frontCamera, boxType);
		maskView.setOnTouchListener(this);
		addView(surfaceView);
		addView(maskView);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void takePicture(final PhotoSavedCallback callback, String path) throws Exception {

		final Dimension dim = new Dimension(surfaceView.getWidth(), surfaceView.getHeight());

		// The crop is sized against the visible surface; the front camera uses the mask rect, and
		// the back camera uses the larger one.
		final Rect rect = frontCamera ? maskView.getMaskRect() : maskView.getLargeMaskRect();
		cameraController.takePicture(getContext(), path, new PhotoSavedCallback() {
			@Override
			public void onPhotoSaved(String path) {
				// The mask leaves preview mode before the caller's callback runs.
				maskView.setCameraPreview(false);
				callback.onPhotoSaved(path);
			}
		}, dim, rect);
	}

	public void setListener(PreviewListener listener) {
		this.listener = listener;
	}

	public void turnFlashOff() {
		KaiHuLogger.debug("Preview", " flashOff");
		cameraController.turnOffFlash();
	}

	public void turnFlashOn() {
		KaiHuLogger.debug("Preview", " flashTorch");
		cameraController.turnOnFlash();
	}

	public Rect getMaskFrame() {
		return maskView != null ? maskView.getMaskRect() : null;
	}

	public Size getPicSize() {
		return picSize;
	}

	public Size getPreviewSize() {
		return previewSize;
	}

	public void startPreview() throws Exception {
		cameraController.startPreview(null);
		maskView.setCameraPreview(true);
	}

	public Preview(Context context) {
		super(context);
	}

	public Preview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		KaiHuLogger.debug("Preview", "onLayout changed " + changed + " l= " + left + " t= " + top + " r= " + right + " b= " + bottom);
		if (changed && getChildCount() > 0) {
			final int width = right - left;
			final int height = bottom - top;
			KaiHuLogger.debug("Preview", "onLayout wid " + width + " hei " + height);

			if (cameraController != null) {
				previewSize = cameraController.getPreviewSize(width, height, isPortrait());
				// Without a listener, a null size is not reported, and layout falls back to the
				// view's own size.
				if (previewSize == null && listener != null) {
					listener.onError(new NullPointerException("previewsize==null"));
					return;
				}
			}

			int previewWidth = width;
			int previewHeight = height;
			if (previewSize != null) {
				KaiHuLogger.debug("Preview", "getOptimalPreSize wid " + previewSize.width + " hei " + previewSize.height);

				previewWidth = previewSize.width;
				previewHeight = previewSize.height;

				if (isPortrait()) {
					previewWidth = previewSize.height;
					previewHeight = previewSize.width;
				}
			}

			final int count = getChildCount();
			for (int index = 0; index < count; index++) {
				View child = getChildAt(index);
				// Cross-multiplying compares aspect ratios without division. For a 1080x1920 view
				// with a 1440x1080 preview, swapped to 1080x1440 in portrait, 1555200 is not above
				// 2073600, so the height is scaled to 1440 * 1080 / 1080 = 1440, spanning 240 to
				// 1680.
				if (width * previewHeight > height * previewWidth) {
					final int scaledChildWidth = previewWidth * height / previewHeight;
					child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
				} else {
					final int scaledChildHeight = previewHeight * width / previewWidth;
					child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int minWid = getSuggestedMinimumWidth();
		int minHei = getSuggestedMinimumHeight();
		int wid = resolveSize(minWid, widthMeasureSpec);
		int hei = resolveSize(minHei, heightMeasureSpec);

		setMeasuredDimension(wid, hei);
		KaiHuLogger.debug("Preview", "onMeasure wid " + wid + " hei " + hei);
	}

	/**
	 * Starts at 0, so the first touch always reaches autofocus.
	 */
	long lastTouchTime;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		KaiHuLogger.debug("Preview", "onTouch " + action);
		// Only ACTION_DOWN counts, and autofocus runs at most once per 2000 ms.
		if (action == MotionEvent.ACTION_DOWN) {
			long curTime = System.currentTimeMillis();
			if (curTime - lastTouchTime > 2000) {
				lastTouchTime = curTime;
				cameraController.autoFocus();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		KaiHuLogger.debug("Preview", "surfaceChanged w " + width + " h " + height);
		Size size = cameraController.getPictureSize(width, height, isPortrait());
		// When no picture size is found, nothing is configured or started, but picSize is still
		// set to null below.
		if (size != null) {
			KaiHuLogger.debug("Preview", "getOptimalPicSize wid " + size.width + " hei " + size.height);
			if (listener != null) {
				// The first change reports only the size; later changes report a reset first.
				if (!firstSurface) {
					listener.onSurfaceReset();
				}
				listener.onSizeChanged(height);
			}
			firstSurface = false;
			cameraController.setPreviewHolder(holder);
			// previewSize comes from onLayout and is null if layout has not fetched one.
			cameraController.configParameters(getContext(), previewSize, size);

			try {
				startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(getContext(), R.string.kaihu_start_preview_error);
				if (listener != null) {
					listener.onError(e);
				}
			}
		}
		picSize = size;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		KaiHuLogger.debug("Preview", "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		KaiHuLogger.debug("Preview", "surfaceDestroyed");
		try {
			// Errors while stopping are logged rather than thrown, so the surface teardown always
			// completes.
			cameraController.stopPreviewSafely();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
