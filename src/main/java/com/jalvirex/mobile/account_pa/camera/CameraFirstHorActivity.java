/*
 * Landscape capture screen for one side of an identity card. onCreate reads the request extras and
 * checks imageType: 4 shows the photo-side overlay, 5 the emblem-side overlay, and anything else
 * finishes at once. It then opens the camera through CameraCommonUtil and hands camera and surface
 * to a HolderCallback. A shutter tap registers a one-shot CameraPreviewCallback, which calls back
 * into clipBitmap to crop the frame to the area inside the four mask views. Its success hook,
 * onSuccess, forwards the saved file and some of the extras to AdvancedImageUploadCameraActivity,
 * then finishes this screen.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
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
import com.pingan.paphone.GlobalConstants;
import com.jalvirex.mobile.account_pa.image.AdvancedImageUploadCameraActivity;
import com.jalvirex.mobile.account_pa.utils.PLogger;

import java.io.File;

@SuppressLint("ShowToast")
public class CameraFirstHorActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "CameraFirstHorActivity";

    protected Camera camera;

    private SurfaceHolder holder;

    private SurfaceView mSurfaceview;

    private TextView uiCancel;

    private CheckBox uiFlash_lamp;

    private Animation mRotateShun;

    private Animation mRotateNi;

    /**
     * Set by the first shutter tap and never cleared in this class, so each instance takes at most
     * one capture, even if that capture fails.
     */
    private boolean isClicked = false;

    private int intType;

    private int imageType;

    private int cameraType;

    public int ORIENTATION_PROI = 1;

    /**
     * Starts from ORIENTATION_PROI (1) and is never reassigned here, so CameraPreviewCallback and
     * the upload screen both receive 1.
     */
    private int lastOrientation = ORIENTATION_PROI;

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

    private File mRecVedioPath;

    private View viewTop;

    private View viewBottom;

    private View viewLeft;

    private View viewRight;

    private TextView tvShenfenzhengText;

    private ImageView ivTouxiang;

    private ImageView ivGuohui;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PLogger.d(TAG, "action - onCreate:" + SystemClock.currentThreadTimeMillis());

        // FLAG_SECURE stops screenshots and screen recording of the camera preview and card
        // overlay.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        mRotateShun = AnimationUtils.loadAnimation(this, R.anim.rotate_shun);
        mRotateShun.setFillAfter(true);
        mRotateNi = AnimationUtils.loadAnimation(this, R.anim.rotate_ni);
        mRotateNi.setFillAfter(true);

        // requestWindowFeature inside initTheme is only accepted before content is set, so this
        // call must stay ahead of setContentView.
        initTheme();

        // Integer.parseInt throws NumberFormatException when the imageType extra is missing or not
        // numeric, so onCreate fails before the type check below can run.
        imageType = Integer.parseInt(getIntent().getStringExtra("imageType"));

        setContentView(R.layout.map_video_shenfenzheng);

        // When CAMERA_TYPE is absent the default 8437760 is used; this class only passes the value
        // on to the upload screen.
        intType = getIntent().getIntExtra("CAMERA_TYPE", 8437760);


        type = getIntent().getStringExtra("PHOTO_TYPE");
        uuid = getIntent().getStringExtra("uuid");
        user_id = getIntent().getStringExtra("user_id");
        r = getIntent().getStringExtra("rodam");
        signMsg = getIntent().getStringExtra("md5");
        img_type = getIntent().getStringExtra("img_type");
        url = getIntent().getStringExtra("url");
        clientinfo = getIntent().getStringExtra("clientinfo");
        jsessionid = getIntent().getStringExtra("jsessionid");
        coockie = getIntent().getStringExtra("CK_Key");

        // Falls back to the front-facing camera when camerasensortype is absent; the value picks
        // the camera to build and also goes to HolderCallback.
        cameraType = getIntent().getIntExtra("camerasensortype",
                Camera.CameraInfo.CAMERA_FACING_FRONT);
        mSurfaceview = (SurfaceView) findViewById(R.id.arc_hf_video_view);
        uiCancel = (TextView) findViewById(R.id.uiCancel);
        uiFlash_lamp = (CheckBox) findViewById(R.id.uiFlash_lamp);

        viewTop = findViewById(R.id.mask_top);
        viewBottom = findViewById(R.id.mask_bottom);
        viewLeft = findViewById(R.id.mask_left);
        viewRight = findViewById(R.id.mask_right);
        tvShenfenzhengText = (TextView) findViewById(R.id.tv_shenfenzheng);
        ivTouxiang = (ImageView) findViewById(R.id.iv_shenfenzheng_touxiang);
        ivGuohui = (ImageView) findViewById(R.id.iv_shenfenzheng_guohui);

        uiCancel.setOnClickListener(this);
        // Each toggle stops the preview, sets torch or off only if the device lists that flash
        // mode, writes the parameters back and restarts the preview. With no camera the toggle
        // does nothing; an unsupported mode leaves the parameters unchanged.
        uiFlash_lamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (camera != null) {
                    if (isChecked) {
                        camera.stopPreview();
                        Camera.Parameters parameters = camera.getParameters();
                        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        }
                        camera.setParameters(parameters);
                        camera.startPreview();
                    } else {
                        camera.stopPreview();
                        Camera.Parameters parameters = camera.getParameters();
                        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                        camera.setParameters(parameters);
                        camera.startPreview();
                    }
                }
            }
        });
        // Only types 4 and 5 get a landscape screen and a card overlay. Finishing and returning
        // early for other types skips camera setup entirely.
        if(imageType == 4){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            tvShenfenzhengText.setText("身份证头像面");
            ivTouxiang.setVisibility(View.VISIBLE);
            ivGuohui.setVisibility(View.GONE);
        }else if(imageType == 5){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            tvShenfenzhengText.setText("身份证国徽面");
            ivTouxiang.setVisibility(View.GONE);
            ivGuohui.setVisibility(View.VISIBLE);
        }else{
            PLogger.e(TAG, "unexpected for imageType:" + imageType);
            finish();
            return ;
        }
        // Creates the temp directory on external storage if it is missing.
        mRecVedioPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/hfdatabase/video/temp/");
        if (!mRecVedioPath.exists()) {
            mRecVedioPath.mkdirs();
        }
        // 初始化SurfaceHolder
        holder = mSurfaceview.getHolder();
        // The camera is built before the HolderCallback because the callback receives it. The
        // shutter handler checks for null before capturing.
        camera = CameraCommonUtil.buildCamera(cameraType);
        // 添加回调函数
        holder.addCallback(new HolderCallback(this, mSurfaceview, camera, cameraType, imageType, 0));
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        ImageButton startButton = (ImageButton) findViewById(R.id.arc_hf_img_start);
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeated taps are dropped, so only one one-shot preview callback is ever
                // registered.
                if (isClicked) {
                    return;
                }
                if (camera != null) {
                    isClicked = true;
                    takePicture();
                }
            }
        });
        // The surface starts hidden and is made visible in onResume, so the holder callback's
        // surface events arrive only once the activity is resumed.
        mSurfaceview.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        PLogger.d(TAG, "action - onResume");
        // Visibility is only changed when needed, so repeated resumes don't toggle the surface.
        if (mSurfaceview != null && mSurfaceview.getVisibility() != View.VISIBLE) {
            mSurfaceview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PLogger.d(TAG, "action - onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PLogger.d(TAG, "action - onDestroy");
    }

    /**
     * 生成预览照片
     */
    private void getPreViewImage() {
        // A one-shot callback handles only the next preview frame. CameraPreviewCallback encodes
        // and saves that frame, then calls success with the file; on failure it finishes this
        // activity with result code 4 instead.
        camera.setOneShotPreviewCallback(new CameraPreviewCallback(this, imageType, lastOrientation, new CameraPreviewCallback.CameraCallback() {
            @Override
            public void success(File file) {
                onSuccess(file);
            }
        }));
    }

    /**
     * Runs from CameraPreviewCallback after the JPEG is written. Only imageType, lastOrientation,
     * filePath, CAMERA_TYPE, PHOTO_TYPE, user_id, img_type, url and CK_Key are forwarded. The
     * upload screen is started before finish so the user moves straight to it.
     */
    private void onSuccess(File file) {
        PLogger.d(TAG, GlobalConstants.Real_Carmera_Type + "----------保存拍照图片 filePath：" + file.getAbsolutePath());
        Intent newIntent = new Intent(CameraFirstHorActivity.this, AdvancedImageUploadCameraActivity.class);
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
        finish();
    }

    /**
     * 拍摄
     */
    private void takePicture() {
        // The worker thread only registers the one-shot callback; the frame itself is handled when
        // the camera delivers the next preview frame.
        new Thread() {
            public void run() {
                getPreViewImage();
            }
        }.start();
    }

    /**
     * Turns each mask view's size, scaled by 0.6, into a fraction of the surface size and applies
     * those fractions to the preview size. Example: surface 1000 wide, left and right masks 100
     * each, preview 1280 wide: x = 60/1000 = 0.06 and width = (1000-60-60)/1000 = 0.88, giving
     * crop left 76 and crop width 1126. Because x + width never exceeds 1 for non-negative mask
     * sizes, the rectangle stays within a bitmap of the preview's size.
     */
    public Bitmap clipBitmap(Camera.Size size, Bitmap bitmap) {
        double x = Double.valueOf(viewLeft.getWidth()) * 0.6 / Double.valueOf(mSurfaceview.getWidth());
        double y = Double.valueOf(viewTop.getHeight()) * 0.6 / Double.valueOf(mSurfaceview.getHeight());
        double width = Double.valueOf(mSurfaceview.getWidth() - viewLeft.getWidth() * 0.6 - viewRight.getWidth() * 0.6) / Double.valueOf(mSurfaceview.getWidth());
        double height = Double.valueOf(mSurfaceview.getHeight() - viewTop.getHeight() * 0.6 - viewBottom.getHeight() * 0.6) / Double.valueOf(mSurfaceview.getHeight());
        Bitmap bit = Bitmap.createBitmap(bitmap,
                (int) (size.width * x), (int) (size.height * y),
                (int) (size.width * width), (int) (size.height * height));
        return bit;
    }

    public void initTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void onClick(View arg0) {
        // Only the cancel text is wired to this listener; tapping it finishes without setting a
        // result.
        if (arg0.getId() == R.id.uiCancel) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /* 判断是横屏 还是 竖屏 */
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            PLogger.d(TAG, "竖屏");
        } else {
            PLogger.d(TAG, "横屏");
        }
    }

}
