/*
 * Portrait capture screen with a face-outline mask. onCreate locks the screen to portrait, reads
 * the same request extras as the landscape screen, hides the flash toggle, opens the camera
 * through CameraCommonUtil and attaches a HolderCallback whose last argument is 90. A shutter tap
 * registers a one-shot CameraPreviewCallback on the UI thread; its success hook, onSuccess,
 * forwards the saved file and some of the extras to AdvancedImageUploadCameraVirActivity and
 * finishes. CameraPreviewCallback only crops for CameraActivity and CameraFirstHorActivity, so
 * frames captured here are saved uncropped.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.OrientationEventListener;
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

import com.solvator.app.sdk.R;
import com.jalvirex.mobile.account_pa.image.AdvancedImageUploadCameraVirActivity;
import com.jalvirex.mobile.account_pa.utils.PLogger;

import java.io.File;

@SuppressLint("ShowToast")
public class CameraFirstVirActivity extends Activity implements View.OnClickListener
{

	private final static String TAG = "CameraFirstVirActivity";

	protected Camera camera;
	private SurfaceHolder holder;
	private SurfaceView mSurfaceview;
	private TextView uiCancel;
	private View uiMask;
	private CheckBox uiFlash_lamp;

	private Animation mRotateShun;
	private Animation mRotateNi;

	// 防止连续重复点击
	private boolean isClicked = false;

	// 标识号
	private int intType;
	/**
	 * 拍照图片类型
	 */
	private int imageType;
	private int cameraType;

	public int ORIENTATION_PROI = 1;
	// 方向
	private int lastOrientation = ORIENTATION_PROI;

	// 类型
	private String type;

	private String uuid;      // 流水号

	private String user_id;   // 操作员号

	private String r;         // 随机数

	private String signMsg;    // 签名MD5
	
	private String img_type;
	
	private String url;
	
	private String clientinfo;
	
	private String jsessionid;
	
	private String coockie;
	
	// 录屏存放路径
	private File mRecVedioPath;
	
	private OrientationEventListener mOrientationListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		PLogger.d(TAG, "action - onCreate:" + SystemClock.currentThreadTimeMillis());
		
		// The orientation is locked before the layout is set, so the portrait mask is laid out for
		// portrait from the start.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		
		mRotateShun = AnimationUtils.loadAnimation(this, R.anim.rotate_shun);
		mRotateShun.setFillAfter(true);
		mRotateNi = AnimationUtils.loadAnimation(this, R.anim.rotate_ni);
		mRotateNi.setFillAfter(true);

		initTheme();

		// parseInt throws on a missing or non-numeric extra. Unlike the landscape screen, any
		// number is accepted; CameraPreviewCallback rotates frames for every type except 4 and 5.
		imageType = Integer.parseInt(getIntent().getStringExtra("imageType"));
		
		setContentView(R.layout.map_video_datouzhao);
		
		// 相机类型
		intType = getIntent().getIntExtra("CAMERA_TYPE", 8437760);
		// 流水号
		uuid = getIntent().getStringExtra("uuid");
		
		// 拍照类型
		type = getIntent().getStringExtra("PHOTO_TYPE");
		
		user_id = getIntent().getStringExtra("user_id");
		r = getIntent().getStringExtra("rodam");
		signMsg = getIntent().getStringExtra("md5");
		img_type = getIntent().getStringExtra("img_type");         // 拍照类别
		url = getIntent().getStringExtra("url");                   // 拍照地址
		clientinfo = getIntent().getStringExtra("clientinfo");
		jsessionid = getIntent().getStringExtra("jsessionid");
		coockie = getIntent().getStringExtra("CK_Key");
		
		cameraType = getIntent().getIntExtra("camerasensortype", Camera.CameraInfo.CAMERA_FACING_FRONT);
		
		mSurfaceview = (SurfaceView) findViewById(R.id.arc_hf_video_view);

		uiMask = findViewById(R.id.ui_datouzhao_mask);
		uiCancel = (TextView) findViewById(R.id.uiCancel);
		uiFlash_lamp = (CheckBox) findViewById(R.id.uiFlash_lamp);
		
		uiCancel.setOnClickListener(this);
		
		// The face-outline drawable is set in code over the shared mask view from the layout.
		uiMask.setBackgroundResource(R.drawable.vertical_screen_face);
		
		// The flash toggle is hidden and gets no listener here, so flash is never changed on this
		// screen.
		uiFlash_lamp.setVisibility(View.GONE);
		
		mRecVedioPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/hfdatabase/video/temp/");
		if (!mRecVedioPath.exists())
		{
			mRecVedioPath.mkdirs();
		}
		
		// 初始化SurfaceHolder
		holder = mSurfaceview.getHolder();

		// The camera is passed into HolderCallback, so it must be built first. A null result only
		// disables the shutter, through the check in its handler.
		camera = CameraCommonUtil.buildCamera(cameraType);
		// 添加回调函数
		holder.addCallback(new HolderCallback(this, mSurfaceview, camera, cameraType, imageType, 90));
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		
		
		ImageButton startButton = (ImageButton) findViewById(R.id.arc_hf_img_start);
		startButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The first tap sets isClicked and nothing clears it, so later taps are ignored
				// for the life of this instance.
				if (isClicked)
				{
					return;
				}
				if (camera != null)
				{
					isClicked = true;
					takePicture();
				}
			}
		});
		
		// Hidden until onResume makes it visible, so surface callbacks begin only once the
		// activity is resumed.
		mSurfaceview.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		PLogger.d(TAG, "action - onResume");
		if (mSurfaceview != null && mSurfaceview.getVisibility() != View.VISIBLE)
		{
			mSurfaceview.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		PLogger.d(TAG, "action - onPause");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		PLogger.d(TAG, "action - onDestroy");
		// The listener is only disabled when one exists; disabling it in onDestroy stops it from
		// outliving the activity.
		if (mOrientationListener != null)
		{
			mOrientationListener.disable();
		}
	}

	/**
	 * Called by CameraPreviewCallback after the file is written. It passes lastOrientation, which
	 * stays at 1 because nothing here reassigns it, and forwards only some of the extras read in
	 * onCreate.
	 */
	private void onSuccess(File file){
		PLogger.d(TAG, "----------保存拍照图片 filePath：" + file.getAbsolutePath());
		
		
		Intent newIntent = new Intent(CameraFirstVirActivity.this,
				AdvancedImageUploadCameraVirActivity.class);
		newIntent.putExtra("imageType", imageType);
		newIntent.putExtra("lastOrientation", lastOrientation);
		newIntent.putExtra("filePath", file.getAbsolutePath());
		newIntent.putExtra("CAMERA_TYPE", intType);
		newIntent.putExtra("PHOTO_TYPE", type);
		
		newIntent.putExtra("user_id", user_id);
		newIntent.putExtra("img_type", img_type);
		newIntent.putExtra("url", url);
		newIntent.putExtra("CK_Key", coockie);
		startActivity(newIntent);
		
		// 关闭当前Activity
		finish();
	}

	/**
	 * 拍摄
	 */
	private void takePicture()
	{
		if (imageType == 4
				|| imageType == 5)
		{
			if (mOrientationListener != null)
			{
				mOrientationListener.disable();
				mOrientationListener = null;
			}
		}
		// 生成预览照片
		camera.setOneShotPreviewCallback(new CameraPreviewCallback(this, imageType, lastOrientation, new CameraPreviewCallback.CameraCallback() {
			@Override
			public void success(File file) {
				onSuccess(file);
			}
		}));
	}
	
	protected void initTheme()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}
	
	@Override
	public void onClick(View arg0)
	{
		if (arg0.getId() == R.id.uiCancel)
		{
			finish();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		PLogger.d(TAG, "action - onStop");
		
		super.onStop();
	}

}
