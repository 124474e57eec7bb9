/*
 * Camera screen that saves a photo to the Uri held as the launching Intent's data and returns that
 * Intent as the result. initCamera checks the camera permission, reads isFront, posturePrompt and
 * isThirdApp, creates a temp file if no output is set, then setupViews builds a Preview and opens
 * the camera. If opening or capturing throws, launchSystemCamera hands off to the system camera
 * with request code 100, and onActivityResult finishes with its outcome. After a capture,
 * showConfirmState shows the retake and confirm controls. Confirm may recompress the file and
 * finishes with RESULT_OK only when the file exists.
 */
package com.evtanix.plat.kaihu.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.tools.CameraUtil;
import com.evtanix.plat.kaihu.sdk.tools.Logger;
import com.evtanix.plat.kaihu.sdk.tools.SystemCameraLauncher;
import com.evtanix.plat.kaihu.sdk.tools.TempFileUtil;
import com.evtanix.plat.kaihu.sdk.manager.PhotoManager;
import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.sdk.view.Preview;
import com.evtanix.plat.kaihu.sdk.view.TipDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class TakePhotoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TakePhotoActivity";
    //左上角返回键，返回页面
    private View backView;
    //拍照按钮
    private Button takePhotoButton;
    //预览区域外的容器
    private RelativeLayout previewContainer;
    //拍照预览画面的容器
    FrameLayout cameraFrame;
    //确认按钮
    private TextView confirmText;
    // 重拍按钮
    private View retakeView;
    // 提示语
    private TextView tipText;
    // 切换摄像头
    private TextView switchCameraText;
    //相机权限被拒之后弹出的提示框
    private TipDialog cameraDeniedDialog;
    //是：前置摄像头，否：后置摄像头
    boolean isFront;
    //相机画面预览
    Preview preview;
    //第三方调用提示语
    private String prompt;
    //第三方调用拍照
    private boolean thirdAppMode;

    /**
     * Created once per activity and reused, because setupViews attaches previewListener again to
     * each new Preview after a camera switch.
     */
    private Preview.PreviewListener previewListener = new PreviewStateListener(this);
    private PhotoManager.PhotoCallback photoCallback = new PhotoCaptureCallback(this);

    @Override
    public void initOnCreate(Bundle savedInstanceState) {
        super.initOnCreate(savedInstanceState);
        //禁止息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏化
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The full-screen camera layout hides the title bar.
        setTitleBarVisibility(View.GONE);
        setContentView(R.layout.layout_kh_sdk_takephoto);

        // initCamera may finish the activity at once when the camera permission is missing.
        initCamera();
    }

    /**
     * Writes both sizes as "WxH" strings into the launching Intent, which later goes back to the
     * caller through setResult; for example a 1920 by 1080 size becomes "1920x1080", and a null
     * size becomes an empty string.
     */
    private void saveSizesToIntent() {
        Intent data = getIntent();
        Camera.Size pictureSize = preview.getPictureSize();
        Camera.Size previewSize = preview.getPreviewSize();
        data.putExtra("picture_size", sizeToString(pictureSize));
        data.putExtra("preview_size", sizeToString(previewSize));
    }

    private String sizeToString(Camera.Size size) {
        if (size != null) {
            return size.width + "x" + size.height;
        } else {
            return "";
        }
    }

    /**
     * The finally clears preview even when release throws, so later calls from finish, onDestroy
     * or a camera switch do nothing.
     */
    private void releasePreview() {
        if (preview != null) {
            try {
                preview.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                preview = null;
            }
        }
    }

    // 保存图片到ouput中
    private void saveImageToOutput() {
        // Only third-app mode re-encodes: it loads the captured file with the config for the
        // current lens, compresses it at that lens's quality and overwrites the same path. Other
        // modes keep the file as the preview wrote it.
        if (thirdAppMode) {
            PhotoManager.CameraConfig config = CameraUtil.getCameraConfig(isFront);
            Bitmap bitmap = CameraUtil.loadBitmap(this, getOutputUri(), config);
            ByteArrayOutputStream stream = CameraUtil.compress(bitmap, CameraUtil.getCompressQuality(isFront));
            writeStreamToFile(stream, new File(getOutputUri().getPath()));
        }
    }

    /**
     * A null stream returns null and leaves the file alone.
     */
    private File writeStreamToFile(ByteArrayOutputStream byteArrayOutputStream, File file) {
        if (byteArrayOutputStream != null) {
            byte[] bbyte = byteArrayOutputStream.toByteArray();
            try {
                // An existing file is deleted first; FileOutputStream then creates the file again
                // when it opens.
                if (file.exists()) {
                    file.delete();
                } else {
                    file.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    fileOutputStream.write(bbyte);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }
        }
        return null;
    }

    // 初始化视图
    private void setupViews() {
        // A new Preview is built on each call; index 0 places it first in the container, below the
        // controls.
        preview = new Preview(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        preview.setLayoutParams(params);
        previewContainer = (RelativeLayout) findViewById(R.id.camera_container);
        previewContainer.addView(preview, 0);
        preview.setPreviewListener(previewListener);

        cameraFrame = (FrameLayout) findViewById(R.id.preview_fl);

        retakeView = findViewById(R.id.back);
        backView = findViewById(R.id.left);
        tipText = (TextView) findViewById(R.id.tip_tv);
        takePhotoButton = (Button) findViewById(R.id.take_photo);
        retakeView.setOnClickListener(this);
        backView.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);

        confirmText = (TextView) findViewById(R.id.confirm);
        confirmText.setOnClickListener(this);

        switchCameraText = (TextView) findViewById(R.id.switch_camera);
        switchCameraText.setOnClickListener(this);

        // reqcode defaults to -1 when the Intent has none and is passed to openCamera.
        int reqcode = -1;
        try {
            Intent intent = getIntent();
            reqcode = intent.getIntExtra("reqcode", -1);
            preview.openCamera(this, isFront, reqcode);
        } catch (Exception e) {
            e.printStackTrace();
            handleError(e);
            launchSystemCamera();
            return;
        }

        // Posting puts InitPreviewTask on the view's queue, so it runs after setup returns.
        preview.post(new InitPreviewTask(this));
    }

    // 拉起手机默认相机
    final void launchSystemCamera() {
        // The extra 11 stays in the Intent that is later returned to the caller.
        getIntent().putExtra("is_take_photo", 11);
        // Request code 100 is the value onActivityResult checks for success.
        SystemCameraLauncher.launch(this, getOutputUri(), isFront, 100);

        Logger.log(TAG, "launchSystemCameraOnError: showCameraDeniedDialog");
        // The dialog is shown alongside the system camera, so it is already up when control
        // returns.
        showCameraDeniedDialog();
    }

    private void showCameraDeniedDialog() {
        // Built on first use and reused after that.
        if (cameraDeniedDialog == null) {
            cameraDeniedDialog = new TipDialog(this, true);
            cameraDeniedDialog.setTipText(R.string.camera_access_denied);
            cameraDeniedDialog.setOnCancelListener(new CameraDeniedCancelListener(this));
            cameraDeniedDialog.setConfirmButton(R.string.se_def, new CameraDeniedConfirmListener(this));
        }
        cameraDeniedDialog.show();
    }

    // 显示确认拍照结果页面
    final void showConfirmState() {
        // Below API 14 the confirm step is skipped: the photo is saved and the activity finishes,
        // just as the confirm button does.
        if (Build.VERSION.SDK_INT < 14) {
            saveImageToOutput();
            setResult(new File(getOutputUri().getPath()).exists() ? RESULT_OK : RESULT_CANCELED, getIntent());
            finish();
        } else {
            tipText.setVisibility(View.GONE);
            retakeView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.VISIBLE);
            takePhotoButton.setVisibility(View.GONE);
            // Makes the capture button clickable again after onClick disabled it, so a retake can
            // shoot.
            takePhotoButton.setClickable(true);
            confirmText.setVisibility(View.VISIBLE);
            switchCameraText.setVisibility(View.GONE);
        }
    }

    private void handleError(Throwable e) {
    }

    private void initCamera() {
        // Without the camera permission it shows a tip and finishes; the return stops any views
        // from being built.
        if (!Permission.CAMERA.checkGranted(this)) {
            showToast(R.string.permission_import_tip);
            finish();
            return;
        }
        isFront = getBooleanParam("isFront", false);
        prompt = getStringParam("posturePrompt");
        thirdAppMode = getBooleanParam("isThirdApp", false);
        // When the caller gave no output location, a temp file named by the current millisecond
        // time becomes the Intent's data.
        if (getOutputUri() == null) {
            File pictureFile = TempFileUtil.createPhotoFile(this, String.valueOf(System.currentTimeMillis()));
            Uri uri = Uri.fromFile(pictureFile);
            getIntent().setData(uri);
        }
        Logger.log(TAG, "mIsFront " + isFront);
        setupViews();
        updateOrientationLayout();
    }

    // 拍照，截取当前画面
    private void takePhoto() {
        String path = getOutputUri().getPath();
        try {
            if (preview != null) {
                // With no preview, nothing is captured and no sizes are recorded.
                preview.takePicture(photoCallback, path);
                saveSizesToIntent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleError(e);
            launchSystemCamera();
        }
    }

    //更新屏幕方向
    final void updateOrientationLayout() {
        // The front branch keeps the controls upright with the tip at the bottom center. The rear
        // branch turns the tip and buttons 90 degrees, puts the tip at the end side and pads the
        // buttons from the bottom.
        if (isFront) {
            tipText.setRotation(0f);
            tipText.setText(getString(R.string.take_photo_hint_idcard_front));
            FrameLayout.LayoutParams tipLp = (FrameLayout.LayoutParams) tipText.getLayoutParams();
            tipLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            tipText.setLayoutParams(tipLp);
            tipText.setBackgroundDrawable(null);

            retakeView.setRotation(0f);
            confirmText.setRotation(0f);
            confirmText.setGravity(Gravity.CENTER);
            confirmText.setPadding(0, 0, 0, 0);
            switchCameraText.setRotation(0f);
            switchCameraText.setGravity(Gravity.CENTER);
            switchCameraText.setPadding(0, 0, 0, 0);
        } else {
            tipText.setRotation(90f);
            tipText.setText(getString(R.string.take_photo_hint_idcard_reverse));
            FrameLayout.LayoutParams tipLp = (FrameLayout.LayoutParams) tipText.getLayoutParams();
            tipLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            tipText.setLayoutParams(tipLp);
            tipText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_169465));

            retakeView.setRotation(90f);
            confirmText.setRotation(90f);
            confirmText.setGravity(Gravity.BOTTOM);
            confirmText.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.margin_40));
            switchCameraText.setRotation(90f);
            switchCameraText.setGravity(Gravity.BOTTOM);
            switchCameraText.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.margin_40));
        }

        // A prompt from the caller replaces the lens hint text and always gets the rounded
        // background.
        if (!TextUtils.isEmpty(prompt)) {
            tipText.setText(prompt);
            tipText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_169465));
        }
        // Puts the controls back in capture state, undoing what showConfirmState set.
        retakeView.setVisibility(View.GONE);
        backView.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        takePhotoButton.setVisibility(View.VISIBLE);
        confirmText.setVisibility(View.GONE);
        //打开第三方应用时，提供切换摄像头按钮
        if (thirdAppMode) {
            switchCameraText.setVisibility(View.VISIBLE);
        } else {
            switchCameraText.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // The preview is released and the dialog dismissed before super.finish, so neither
        // outlives the finishing activity.
        releasePreview();
        if (cameraDeniedDialog != null) {
            cameraDeniedDialog.dismiss();
        }
        super.finish();
    }

    @Override
    public void onBackAction() {
        // Leaving through back always counts as cancel.
        setResult(RESULT_CANCELED);
        super.onBackAction();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 succeeds, and it returns the launching Intent as it
        // stands.
        if (resultCode == RESULT_OK && requestCode == 100) {
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            // Any other outcome, such as an OK result with another request code, lands here: with
            // no data the denied dialog shows again, and with data the activity finishes as
            // cancelled.
            if (data == null) {
                showCameraDeniedDialog();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left) {
            setResult(RESULT_CANCELED);
            finish();
            trackEvent("kh_btn_photo_back");
        } else if (id == R.id.back) {
            try {
                preview.restartPreview();
                updateOrientationLayout();
            } catch (final Exception e) {
                e.printStackTrace();
                launchSystemCamera();
                handleError(e);
            }
            putIntParam("reqcode", 0);
        } else if (id == R.id.take_photo) {
            // Disabled before capturing so that a second tap can't start another shot;
            // showConfirmState enables it again.
            takePhotoButton.setClickable(false);
            takePhoto();
            trackEvent("kh_btn_take_photo");
        } else if (id == R.id.confirm) {
            saveImageToOutput();
            // The result depends on the file existing after the optional re-encode, which deletes
            // the file if the write fails.
            setResult(new File(getOutputUri().getPath()).exists() ? RESULT_OK : RESULT_CANCELED, getIntent());
            finish();
            putIntParam("reqcode", 0);
        } else if (R.id.switch_camera == id) {
            // Switching removes and releases the old preview, flips isFront in the Intent, then
            // reruns initCamera, which reads the flag back and builds a new Preview.
            previewContainer.removeView(preview);
            releasePreview();
            getIntent().putExtra("isFront", !isFront);
            initCamera();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After finish this call does nothing, because preview is already null.
        releasePreview();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
