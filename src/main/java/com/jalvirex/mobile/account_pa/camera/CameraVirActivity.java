/*
 * Shows a full-screen camera preview behind a mask image and passes a single preview frame to
 * CameraPreviewCallback when the capture button is pressed. onCreate reads imageType and the
 * sensor type from the launching intent, builds the camera through CameraCommonUtil and gives it
 * to a HolderCallback, which sets it up once the preview surface exists. The surface view starts
 * invisible and onResume shows it, so that setup runs only after the screen has resumed. The frame
 * request itself is made on a new worker thread.
 */
package com.jalvirex.mobile.account_pa.camera;

import com.solvator.app.sdk.R;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ryg.dynamicload.DLBasePluginActivity;
import com.jalvirex.mobile.account_pa.utils.PLogger;

import java.io.File;

@SuppressLint("ShowToast")
public class CameraVirActivity extends DLBasePluginActivity implements View.OnClickListener {
	private static final String TAG = "CameraVirActivity";
	private Animation mRotateShun;
	private Animation mRotateNi;
	private SurfaceHolder holder;
	private int ORIENTATION_PROI = 1;
	/**
	 * Never updated in this class, so each capture passes ORIENTATION_PROI, which is 1, to
	 * CameraPreviewCallback.
	 */
	private int lastOrientation = ORIENTATION_PROI;//最后一次记录的屏幕方向
	private int cameraType;
	private SurfaceView mSurfaceview;
	protected Camera camera;
	private int imageType;
	private View uiDatouzhaoMask;
	private TextView uiCancel;
	private CheckBox uiFlash_lamp;
	private File mRecVedioPath;
	/**
	 * Set on the first accepted capture press and never cleared here, so later presses on this
	 * screen are ignored.
	 */
	private boolean isClicked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PLogger.d(TAG, "action - onCreate");

		// 屏蔽截图
		super.that.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SECURE);

		// setFillAfter keeps each rotation's end state on screen after the animation finishes.
		mRotateShun = AnimationUtils.loadAnimation(super.that, R.anim.rotate_shun);
		mRotateShun.setFillAfter(true);
		mRotateNi = AnimationUtils.loadAnimation(super.that,
				R.anim.rotate_ni);
		mRotateNi.setFillAfter(true);

		// Must run before setContentView, because Android rejects requestWindowFeature once
		// content has been set.
		initTheme();
		Intent intent = getIntent();
		String imgType = intent.getStringExtra("imageType");
		// Integer.parseInt throws if the extra is missing or not numeric, so the launcher must
		// send imageType as a numeric string.
		imageType = Integer.parseInt(imgType);
		setContentView(R.layout.map_video_datouzhao);
		uiDatouzhaoMask = findViewById(R.id.ui_datouzhao_mask);
		// Defaults to 1 when the intent has no camerasensortype; the same value picks the camera
		// and is passed to HolderCallback.
		cameraType = intent.getIntExtra("camerasensortype", 1);
		mSurfaceview = (SurfaceView) findViewById(R.id.arc_hf_video_view);
		uiCancel = (TextView) findViewById(R.id.uiCancel);
		// 闪光灯
		uiFlash_lamp = (CheckBox) findViewById(R.id.uiFlash_lamp);
		uiCancel.setOnClickListener(this);

		uiDatouzhaoMask.setBackgroundResource(R.drawable.vertical_screen_face);
		uiFlash_lamp.setVisibility(View.GONE);

		mRecVedioPath = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/hfdatabase/video/temp/");
		// mkdirs runs only when the directory is absent, and its result is not checked.
		if (!mRecVedioPath.exists()) {
			mRecVedioPath.mkdirs();
		}
		holder = mSurfaceview.getHolder();
		// HolderCallback configures this camera once the surface exists and releases it when the
		// surface is destroyed as the screen closes.
		camera = CameraCommonUtil.buildCamera(cameraType);
		holder.addCallback(new HolderCallback(this, mSurfaceview, camera, cameraType, imageType));
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		ImageButton captureButton = (ImageButton) findViewById(R.id.arc_hf_img_start);

		captureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PLogger.d(TAG, "onClick - isClicked:" + isClicked + ", camera is null:" + (camera == null));
				// A press while camera is null does nothing and leaves isClicked false, so the
				// press can be repeated.
				if(isClicked)return;
				if(camera != null) {
					isClicked = true;
					takePicture();
				}
            }
        });
		// Hidden so no surface exists yet; onResume makes it visible, which leads to
		// HolderCallback.surfaceCreated.
		mSurfaceview.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onStart(){
		super.onStart();
		PLogger.d(TAG, "action - onStart");
	}

	@Override
	public void onResume(){
		super.onResume();
		PLogger.d(TAG, "action - onResume");
		if(mSurfaceview != null && mSurfaceview.getVisibility() != View.VISIBLE){
			mSurfaceview.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		PLogger.d(TAG, "action - onPause");
	}

	@Override
	public void onStop(){
		super.onStop();
		PLogger.d(TAG, "action - onStop");
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		PLogger.d(TAG, "action - onDestroy");
	}

	private void takePicture() {
		// A new thread is started for each accepted capture to register the frame request.
		new Thread() {
			@Override
			public void run() {
				getPreViewImage();
			}
		}.start();
	}

	private void getPreViewImage() {
		// A one-shot callback receives only the next preview frame and is then unregistered, so
		// each accepted press yields one frame.
		camera.setOneShotPreviewCallback(new CameraPreviewCallback(this, imageType, lastOrientation));
	}

	protected void initTheme() {
		super.that.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.that.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.that.getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	public void onClick(View v) {
		// 取消拍照
		if (v.getId() == R.id.uiCancel) {
			// finish runs without setResult, so the caller sees the default RESULT_CANCELED.
			finish();
		}
	}
}
