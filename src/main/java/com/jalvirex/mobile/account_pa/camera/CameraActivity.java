/*
 * Full-screen landscape screen that captures one side of an ID card. The side is chosen by the
 * "imageType" string extra, and any other value finishes the activity at once. onCreate opens the
 * camera through CameraCommonUtil.buildCamera and hands it to a HolderCallback on the
 * SurfaceView's holder. The surface stays hidden until onResume. The capture button allows one
 * take per instance: takePicture registers a one-shot preview callback, so the next preview frame,
 * together with imageType and lastOrientation, goes to CameraPreviewCallback. clipBitmap turns the
 * four mask views' sizes into a crop rectangle within a preview frame.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvator.app.sdk.R;
import com.jalvirex.mobile.account_pa.utils.PLogger;

import java.io.File;

@SuppressLint("ShowToast")
public class CameraActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "CameraActivity";
	/**
	 * Shared with the HolderCallback and the flash listener. It is null when buildCamera failed to
	 * open a camera.
	 */
	protected Camera camera;
	private SurfaceView mSurfaceview;
	private SurfaceHolder holder;
	private File mRecVedioPath;
	/**
	 * Set on the first accepted tap. Nothing in this class clears it again.
	 */
	private boolean isClicked = false;
	private TextView uiCancel ;
	private CheckBox uiFlash_lamp;
	
	private TextView tvShenfenzhengText;
	private ImageView ivTouxiang;
	private ImageView ivGuohui;
	// 摄像头类型：前置或后置
	private int cameraType;
	// 拍摄类型
	private int imageType;
	// 手机屏幕方向：0 横屏
	public int ORIENTATION_LAND = 0 ;
	
	private Animation mRotateShun;
	private Animation mRotateNi;
	/**
	 * Passed to the preview callback with each capture.
	 */
	private int lastOrientation = ORIENTATION_LAND;
	private OrientationEventListener mOrientationListener = null;
	private View viewTop;
	private View viewRight;
	private View viewBottom;
	private View viewLeft;
	
	/**
	 * The one-shot callback receives only the next preview frame and is then unregistered by the
	 * camera.
	 */
	private void getPreViewImage() {  
		camera.setOneShotPreviewCallback(new CameraPreviewCallback(this,imageType, lastOrientation));  
    }
	
	private void takePicture() {
		// Both accepted image types disable and drop the orientation listener, so the orientation
		// stops changing once capture starts.
		if((imageType == CameraCommonUtil.CAMEARA_TYPE_SFZ_TOUXIANG) || (imageType == CameraCommonUtil.CAMEARA_TYPE_SFZ_GUOWEI)){
			if(mOrientationListener != null){
				mOrientationListener.disable();
				mOrientationListener = null;
			}
		}
		// The thread only registers the callback and ends. The frame arrives later through the
		// camera's callback.
		Thread takePictureThread = new Thread(){
			@Override
			public void run() {
				getPreViewImage();
			}
        };
        takePictureThread.start();
	}
   
    /**
     * Each mask hides 60% of its view size from the crop. right and bottom are the crop's width
     * and height fractions, not edges. Example: a 1000x600 surface with 100-wide side masks,
     * 50-high top and bottom masks and a 1280x720 frame gives fractions 0.06, 0.05, 0.88 and 0.9.
     * That makes a crop at (76,36) of size 1126x648.
     */
    public Bitmap clipBitmap(Camera.Size size, Bitmap previewImg) {  
        // 裁剪至指定区域  
        double left = 0;  
        double leftPercent = 0.6;  
        double topPercent = 0.6;  
        double rightPercent = 0.6;  
        double bottomPercent = 0.6;  
        left = (viewLeft.getWidth() * leftPercent) / mSurfaceview.getWidth();  
        double top = (viewTop.getHeight() * topPercent) / mSurfaceview.getHeight();  
        double right = (mSurfaceview.getWidth() - viewLeft.getWidth() * leftPercent - viewRight.getWidth() * rightPercent) / mSurfaceview.getWidth();  
        double bottom = (mSurfaceview.getHeight() - viewTop.getHeight() * topPercent - viewBottom.getHeight() * bottomPercent) / mSurfaceview.getHeight(); 
        Bitmap bitmapPreview = Bitmap.createBitmap(previewImg, (int) (size.width * left), (int) (size.height * top), (int) (size.width * right),(int) (size.height * bottom));  
        return bitmapPreview;  
    }
    
    /**
     * Must run before setContentView, because requestWindowFeature throws once content has been
     * set.
     */
    protected void initTheme() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}
   
    @Override
	public void onClick(View v) {
		if(v.getId() == R.id.uiCancel){
			finish();
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PLogger.d(TAG, "action - onCreate");
		// FLAG_SECURE blocks screenshots and display on non-secure screens while the ID card is
		// visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		mRotateShun = AnimationUtils.loadAnimation(this, R.anim.rotate_shun);
		mRotateShun.setFillAfter(true);
		mRotateNi = AnimationUtils.loadAnimation(this, R.anim.rotate_ni);
		mRotateNi.setFillAfter(true);
		initTheme();
		// The extra must be a decimal string. If it is missing or not numeric, parseInt throws
		// NumberFormatException.
		imageType =  Integer.parseInt(getIntent().getStringExtra("imageType"));
		// Returning here means the rest of onCreate only sees the two ID-card types.
		if(imageType != CameraCommonUtil.CAMEARA_TYPE_SFZ_TOUXIANG && imageType != CameraCommonUtil.CAMEARA_TYPE_SFZ_GUOWEI) {
			PLogger.w(TAG, "unexpected for imageType:" + imageType);
			finish();
			return ;
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.map_video_shenfenzheng);
		
		// 添加遮罩层
		viewTop = findViewById(R.id.mask_top);
		viewBottom = findViewById(R.id.mask_bottom);
		viewLeft = findViewById(R.id.mask_left);
		viewRight = findViewById(R.id.mask_right);
		tvShenfenzhengText = (TextView)findViewById(R.id.tv_shenfenzheng);
		ivTouxiang = (ImageView)findViewById(R.id.iv_shenfenzheng_touxiang);
		ivGuohui = (ImageView)findViewById(R.id.iv_shenfenzheng_guohui);
		// Defaults to the rear camera when the caller gives no sensor type.
		cameraType = getIntent().getIntExtra("camerasensortype",CameraCommonUtil.REAR_CAMERA);
		mSurfaceview = (SurfaceView) findViewById(R.id.arc_hf_video_view);
		uiCancel = (TextView)findViewById(R.id.uiCancel);
		uiFlash_lamp = (CheckBox)findViewById(R.id.uiFlash_lamp);
		// 初始化事件
		uiCancel.setOnClickListener(this);
		// The preview is stopped before new parameters are applied and restarted after. A flash
		// mode is set only if the device lists it, otherwise the parameters are reapplied
		// unchanged.
		uiFlash_lamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(camera != null){
					 if(isChecked){
						 camera.stopPreview();
						 Camera.Parameters parameters = camera.getParameters();
						 if(parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)){
							 parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						 }
						 camera.setParameters(parameters);
						 camera.startPreview();
					 }else{
						 camera.stopPreview();
						 Camera.Parameters parameters = camera.getParameters();
						 if(parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)){
							 parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						 }
						 camera.setParameters(parameters);
						 camera.startPreview();
					 }
				}
			}
		});
		// Picks the prompt text and the outline image for the card side being shot.
		if(imageType == CameraCommonUtil.CAMEARA_TYPE_SFZ_TOUXIANG){
			tvShenfenzhengText.setText("身份证头像面");
			ivTouxiang.setVisibility(View.VISIBLE);
			ivGuohui.setVisibility(View.GONE);
		}else if(imageType == CameraCommonUtil.CAMEARA_TYPE_SFZ_GUOWEI){
			tvShenfenzhengText.setText("身份证国徽面");
			ivTouxiang.setVisibility(View.GONE);
			ivGuohui.setVisibility(View.VISIBLE);
		}else {
			PLogger.w(TAG, "unexpected for imageType:" + imageType);
			finish();
		}
		
		/*视频保存路径*/
		mRecVedioPath=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/hfdatabase/video/temp/");
		if(!mRecVedioPath.exists()){
			mRecVedioPath.mkdirs();
		}
		holder = mSurfaceview.getHolder();
		
		// May be null, in which case the capture button ignores every tap.
		camera =  CameraCommonUtil.buildCamera(cameraType);
		if(imageType == CameraCommonUtil.CAMEARA_TYPE_SFZ_TOUXIANG || imageType == CameraCommonUtil.CAMEARA_TYPE_SFZ_GUOWEI){
			holder.addCallback(new HolderCallback(this,mSurfaceview, camera, cameraType, imageType, 0));
		}else if(imageType == CameraCommonUtil.CAMEARA_TYPE_DATOUZHAO){
			holder.addCallback(new HolderCallback(this,mSurfaceview, camera, cameraType, imageType, 90));
		}else{
			holder.addCallback(new HolderCallback(this,mSurfaceview, camera, cameraType, imageType));
		}
	    // Push buffers are needed for a camera preview on early Android versions and ignored on
	    // later ones.
	    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		/*拍照*/
		ImageButton mExit=(ImageButton)findViewById(R.id.arc_hf_img_start);
		mExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PLogger.d(TAG, "onClick - isClicked:" + isClicked + ", camera is null:" + (camera == null));
				// A tap while the camera is null returns before isClicked is set, so later taps
				// are still accepted.
				if (isClicked == true){
					return;
				}
				if (camera == null){
					return;
				}
				isClicked = true;
				takePicture();
			}
		});
		// Kept invisible here so that onResume, which makes it visible, is what brings up its
		// surface for the holder callback.
		mSurfaceview.setVisibility(View.INVISIBLE);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PLogger.d(TAG, "action - onDestroy");
		if(mOrientationListener != null){
			mOrientationListener.disable();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		PLogger.d(TAG, "action - onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		PLogger.d(TAG, "action - onResume");
		if(mSurfaceview != null && mSurfaceview.getVisibility() != View.VISIBLE){
			mSurfaceview.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		PLogger.d(TAG, "action - onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		PLogger.d(TAG, "action - onStop");
	}

}
