/*
 * Runs a camera screen that shows a live preview, captures a photo into the file named by the
 * launching intent's data URI, and returns that intent as the activity result. initData checks the
 * camera permission, reads the extras and makes sure a target URI exists. It then calls initViews
 * to build the Preview and wire the buttons, and refreshOrientationUi and updateBottomLayout
 * choose which controls show; reqCode 7 switches to a separate "normal" control set. A capture
 * disables the shutter buttons until saveCallback reports the save and showResultView shows the
 * retake and use controls. Any camera failure goes to fallbackToSystemCamera, and onActivityResult
 * turns the system camera's outcome into this screen's result.
 */
package com.evtanix.plat.kaihu.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.support.CameraManager2;
import com.evtanix.plat.kaihu.util.PermissionUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.FileIntentHelper;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.ImageUtils;
import com.evtanix.plat.kaihu.view.MaskView;
import com.evtanix.plat.kaihu.view.Preview;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.stat.StatUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * 拍照界面
 *
 */

public class TakePhotoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = TakePhotoActivity.class.getSimpleName();

    /**
     * Request code handed to the system camera fallback; onActivityResult compares against it.
     */
    private static final int REQCODE_CAMERA = 100;
    private View retakeBtn, backBtn;
    private TextView promptTv;
    private Button takePhotoBtn;
    private TextView uploadPhotoTv;
    private TextView rotateIdCardTv;
    private RelativeLayout takePhotoLayout, certBottomLayout;
    private Preview preview;
    private ConfirmDialog cameraDialog;
    private FrameLayout tipLayout;
    /**
     * Read from the "isFront" extra; switchCamera flips that extra and re-runs initData, which
     * reads it back into this field.
     */
    private boolean isFront;
    /**
     * When set, choosing a photo recompresses the saved file and the rotate control is shown.
     */
    private boolean isThirdApp;
    /**
     * Taken from the "maxSize" extra with default 1, and passed to
     * ImageUtils.getMaxUploadSizeLimited during recompression.
     */
    private int maxSize;
    /**
     * When non-empty, replaces the default prompt text in refreshOrientationUi.
     */
    private String posturePrompt;

    /**
     * Defaults to -1 when the "reqcode" extra is absent; 7 selects the normal layout, and 1 and 2
     * set the status sent with stat events.
     */
    private int reqCode;

    /**
     * Assigned only in the flash click handler, which toggles it before turning the flash on or
     * off.
     */
    private boolean flashOn;
    private RelativeLayout normalLayout;
    private RelativeLayout normalTakeLayout;
    private LinearLayout normalPreviewLayout;
    private TextView normalCloseTv;
    private TextView normalBackTv;
    private Button normalTakeBtn;

    @Override
    public void onInitContent(Bundle savedInstanceState) {
        super.onInitContent(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitleVisibility(View.GONE);
        setContentView(R.layout.kaihu_page_take_photo);
        initData();
    }

    /**
     * 初始化样式
     */
    private void initViews() {
        // A new Preview is built on every initViews call; switchCamera removes and releases the
        // old one first, so only one sits in takePhotoLayout.
        preview = new Preview(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        preview.setLayoutParams(layoutParams);
        takePhotoLayout = (RelativeLayout) findViewById(R.id.takePhotoLayout);
        certBottomLayout = (RelativeLayout) findViewById(R.id.cert_bottomLayout);
        normalLayout = (RelativeLayout) findViewById(R.id.take_photo_normal_rl);
        normalTakeLayout = (RelativeLayout) findViewById(R.id.take_photo_normal_take_rl);
        normalPreviewLayout = (LinearLayout) findViewById(R.id.take_photo_normal_preview_ll);
        normalCloseTv = (TextView) findViewById(R.id.take_photo_normal_close_page);
        normalCloseTv.setOnClickListener(this);
        normalBackTv = (TextView) findViewById(R.id.take_photo_normal_back_page);
        normalBackTv.setOnClickListener(this);
        normalTakeBtn = (Button) findViewById(R.id.kaihu_take_photo_normal);
        normalTakeBtn.setOnClickListener(this);

        // Index 0 makes the preview the first child, so the other children of takePhotoLayout draw
        // over it.
        takePhotoLayout.addView(preview, 0);
        preview.setListener(previewCallback);
        tipLayout = (FrameLayout) findViewById(R.id.fl_tip);
        retakeBtn = findViewById(R.id.cert_chongpai_btn);
        backBtn = findViewById(R.id.cert_backBtn);
        promptTv = (TextView) findViewById(R.id.cert_promptTakePhotoPutInner);
        takePhotoBtn = (Button) findViewById(R.id.cert_takePhoto);
        retakeBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        takePhotoBtn.setOnClickListener(this);
        uploadPhotoTv = (TextView) findViewById(R.id.uploadPhotoTv);
        uploadPhotoTv.setOnClickListener(this);
        rotateIdCardTv = (TextView) findViewById(R.id.tv_id_card_rotate);
        rotateIdCardTv.setOnClickListener(this);

        // If the camera cannot be opened, control passes to the system camera and the method
        // returns, skipping the margin pass and the bottom layout update.
        try {
            preview.open(this, isFront, reqCode);
        } catch (Exception e) {
            e.printStackTrace();
            reportError(e);
            fallbackToSystemCamera();
            return;
        }

        // Posted so the code runs after the preview is attached and laid out, when the mask frame
        // and the child's top position hold real values.
        preview.post(new Runnable() {
            @Override
            public void run() {
                if (null != preview) {
                    Rect r = preview.getMaskFrame();
                    if (r != null && preview.getChildCount() > 0) {
                        View v = preview.getChildAt(0);
                        View rl = findViewById(R.id.cert_bottomLayout);
                        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) rl
                                .getLayoutParams();
                        // Both side margins use r.left, so the bottom bar spans the mask's width.
                        // For example, with r.left 40, r.top 100 and a child top of 20, the
                        // margins are 40, 40 and a bottom margin of 120.
                        mParams.leftMargin = r.left;
                        mParams.rightMargin = r.left;
                        mParams.bottomMargin = r.top + v.getTop();
                        rl.setLayoutParams(mParams);

                        RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams) tipLayout
                                .getLayoutParams();

                        // 根据屏幕适配 bottommargin
                        if (isFront) {
                            tipParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dimen_220_dip);
                            tipParams.topMargin = 0;
                        } else {
                            tipParams.bottomMargin = r.top;
                            tipParams.topMargin = tipParams.bottomMargin + v.getTop();
                        }
                        tipLayout.setLayoutParams(tipParams);
                    }
                }
            }
        });
        // 更新底栏ui
        updateBottomLayout(certBottomLayout,normalLayout);
    }

    /**
     * 拍照出错呼出系统相机
     */
    private void fallbackToSystemCamera() {
        // Sets "is_take_photo" to 11, where newIntent sets 10. The system camera gets the same
        // data URI and REQCODE_CAMERA, and the denied dialog is shown straight after launching it.
        getIntent().putExtra("is_take_photo", 11);
        FileIntentHelper.captureImageToUri(this, getDataUriParam(), isFront, REQCODE_CAMERA);
        KaiHuLogger.debug(TAG, "launchSystemCameraOnError: showCameraDeniedDialog");
        showCameraDeniedDialog();
    }

    /**
     * 展示相机不可用提示
     */
    private void showCameraDeniedDialog() {
        // The dialog is built once and reused; both cancelling it and its positive button finish
        // the activity.
        if (cameraDialog == null) {
            cameraDialog = new ConfirmDialog(this, true);
            cameraDialog.setContentRes(R.string.kaihu_camera_not_free);
            cameraDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            cameraDialog.setPositiveButton(R.string.kaihu_back, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        cameraDialog.show();
    }

    /**
     * 展示拍照图片
     */
    private void showResultView() {
        // With reqCode 7 the normal layout swaps its capture bar for the preview actions.
        // Otherwise the cert layout shows retake, back and use, and hides the shutter. The shutter
        // is made clickable again even though it is hidden, so it works after a retake.
        if (reqCode == 7) {
            //隐藏底bar
            normalTakeLayout.setVisibility(View.GONE);
            normalPreviewLayout.setVisibility(View.VISIBLE);
            //隐藏关闭按钮
            normalCloseTv.setVisibility(View.GONE);
            normalBackTv.setVisibility(View.VISIBLE);
            normalTakeBtn.setClickable(true);
        } else {
            promptTv.setVisibility(View.GONE);
            retakeBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            takePhotoBtn.setVisibility(View.GONE);
            takePhotoBtn.setClickable(true);
            //更多方式拍照
            uploadPhotoTv.setVisibility(View.VISIBLE);
            rotateIdCardTv.setVisibility(View.GONE);
        }
    }

    /**
     * 读取启动参数并初始化界面
     */

    private void initData() {
        // The permission is checked again each time switchCamera re-enters here; without it the
        // screen shows a toast and closes before any view is touched.
        if (!PermissionUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
            // 没有相机权限
            showToastRes(R.string.kaihu_not_granted_takephoto);
            finish();
            return;
        }
        isFront = getBooleanParam("isFront", false);
        posturePrompt = getStringParam("posturePrompt");
        maxSize = getIntParam("maxSize", 1);
        isThirdApp = getBooleanParam("isThirdApp", false);
        reqCode = getIntent().getIntExtra("reqcode", -1);
        // 文件名
        if (null == getDataUriParam()) {
            File f = FileUtils.getImageFileByName(TakePhotoActivity.this,
                    String.valueOf(System.currentTimeMillis()));
            getIntent().setData(Uri.fromFile(f));
        }
        KaiHuLogger.debug(TAG, "mIsFront " + isFront);
        // initViews runs before refreshOrientationUi, which uses the views it looks up; those are
        // found before the camera opens, so they exist even after a fallback.
        initViews();
        refreshOrientationUi();
    }

    /**
     * Records the camera's picture and preview sizes in the launch intent, which selectPhoto
     * returns as the result. A 1920 by 1080 size becomes "1920x1080", and a null size becomes an
     * empty string.
     */
    private void putPreviewSizes() {
        Intent intent = getIntent();
        Camera.Size picSize = preview.getPicSize();
        Camera.Size previewSize = preview.getPreviewSize();
        intent.putExtra("picture_size", sizeToString(picSize));
        intent.putExtra("preview_size", sizeToString(previewSize));
    }

    private String sizeToString(Camera.Size size) {
        return size != null ? size.width + "x" + size.height : "";
    }

    /**
     * 拍照
     */
    private void capturePhoto() {
        // The capture target is the path of the data URI that initData guaranteed. The size extras
        // are written right after takePicture is requested, and any exception switches to the
        // system camera.
        String path = getDataUriParam().getPath();
        try {
            if (preview != null) {
                preview.takePicture(saveCallback, path);
                putPreviewSizes();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportError(e);
            fallbackToSystemCamera();
        }
    }

    /**
     * 拍照回调
     */
    private CameraManager2.PhotoSavedCallback saveCallback = new CameraManager2.PhotoSavedCallback() {

        @Override
        public void onPhotoSaved(String path) {
            showResultView();
        }
    };

    private Preview.PreviewListener previewCallback = new Preview.PreviewListener() {

        @Override
        public void onSurfaceReset() {
            // The preview is null after releasePreview, so late surface events are ignored.
            if (null != preview) {
                refreshOrientationUi();
            }
        }

        @Override
        public void onSizeChanged(int height) {
            // 调整比例
            if (DisplayUtil.getScreenHeight(TakePhotoActivity.this) == height) {
                MaskView.scale = 0.85f;
            } else {
                MaskView.scale = 0.8f;
            }
        }

        @Override
        public void onError(Exception e) {
            reportError(e);
            fallbackToSystemCamera();
        }
    };

    /**
     * 重拍
     */
    private void retakePhoto() {
        // Restarts the preview and resets the prompt and buttons to the capture state; the retry
        // event is tracked even if the restart fails.
        try {
            preview.startPreview();
            refreshOrientationUi();
        } catch (Exception e) {
            e.printStackTrace();
            fallbackToSystemCamera();
            reportError(e);
        }
        trackPhotoEvent("gpkh_cot_cardPhoto_funcKey_retry");
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {
        // The preview is detached and released before initData rebuilds it with the flipped camera
        // extra. An existing data URI is kept, because initData only creates one when it is null.
        takePhotoLayout.removeView(preview);
        releasePreview();
        // 重启
        getIntent().putExtra("isFront", !isFront);
        initData();
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Both shutter buttons are disabled so a second tap cannot start another capture;
        // showResultView re-enables them.
        takePhotoBtn.setClickable(false);
        normalTakeBtn.setClickable(false);
        capturePhoto();
        trackPhotoEvent("gpkh_cot_cardPhoto_funcKey_go");
    }

    /**
     * 确认使用照片
     */
    private void selectPhoto() {
        // Recompression runs before the result is set, and OK is returned only if a file exists at
        // the data URI path. The returned intent carries that URI and the size extras.
        saveCompressedPhoto();
        setResult(new File(getDataUriParam().getPath()).exists() ? RESULT_OK : RESULT_CANCELED, getIntent());
        trackPhotoEvent("gpkh_cot_cardPhoto_funcKey_select");
        finish();
    }

    /**
     * 取消拍照
     */
    private void cancelPhoto() {
        setResult(RESULT_CANCELED);
        trackClose();
        finish();
    }

    /**
     * 压缩图片并保存
     */
    private void saveCompressedPhoto() {
        // Decodes the photo scaled to the upload dimension limit, compresses it toward the maximum
        // size for this camera side and maxSize, and overwrites the same file. A null stream
        // leaves the file unchanged.
        if (isThirdApp) {
            CameraManager2.Dimension maxlimitSize = ImageUtils.getUploadLimitSize(isFront);
            ByteArrayOutputStream output = ImageUtils.compressBitmapToSize(
                    ImageUtils.decodeScaledBitmap(this, getDataUriParam(), maxlimitSize),
                    ImageUtils.getMaxUploadSizeLimited(isFront, maxSize));
            //noinspection ResultOfMethodCallIgnored
            saveBytes(output, new File(getDataUriParam().getPath()));
        }
    }

    /**
     * 保存压缩过的byte
     */
    private File saveBytes(ByteArrayOutputStream out, File f) {
        // Returns the written file, or null when out is null or the write fails, in which case the
        // partial file is deleted. An existing file is deleted first, and FileOutputStream creates
        // it anew.
        File file = null;
        if (out != null) {
            file = f;
            byte[] bytes = out.toByteArray();

            try {
                if (file.exists()) {
                    file.delete();
                } else {
                    file.createNewFile();
                }
                FileOutputStream fos;
                fos = new FileOutputStream(file);
                try {
                    fos.write(bytes);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
                file = null;
            }
        }
        return file;
    }

    /**
     * 根据前后摄像头调整提示与按钮方向
     */
    private void refreshOrientationUi() {
        // The front camera gets an upright prompt at the bottom with no background. The back
        // camera rotates the prompt and side buttons by 90 degrees, puts the prompt at the end
        // edge with a background, and adds 10dip bottom padding to the button text.
        if (isFront) {
            promptTv.setRotation(0);
            promptTv.setText(getString(R.string.kaihu_put_face_inner));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) promptTv.getLayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            promptTv.setLayoutParams(params);
            promptTv.setBackgroundDrawable(null);
            retakeBtn.setRotation(0);
            uploadPhotoTv.setRotation(0);
            uploadPhotoTv.setGravity(Gravity.CENTER);
            uploadPhotoTv.setPadding(0, 0, 0, 0);
            rotateIdCardTv.setRotation(0);
            rotateIdCardTv.setGravity(Gravity.CENTER);
            rotateIdCardTv.setPadding(0, 0, 0, 0);
        } else {
            promptTv.setRotation(90);
            promptTv.setText(getString(R.string.kaihu_take_photo_put_inner));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) promptTv.getLayoutParams();
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            promptTv.setLayoutParams(params);
            promptTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaihu_shape_photo_tip_bg));
            retakeBtn.setRotation(90);
            uploadPhotoTv.setRotation(90);
            uploadPhotoTv.setGravity(Gravity.BOTTOM);

            uploadPhotoTv.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_10_dip));
            rotateIdCardTv.setRotation(90);
            rotateIdCardTv.setGravity(Gravity.BOTTOM);
            rotateIdCardTv.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_10_dip));
        }

        // A caller-supplied prompt overrides the text for either camera and always gets the tip
        // background.
        if (!TextUtils.isEmpty(posturePrompt)) {
            promptTv.setText(posturePrompt);
            promptTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaihu_shape_photo_tip_bg));
        }
        // Returns the cert layout to its capture state, which is the reverse of showResultView.
        retakeBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        promptTv.setVisibility(View.VISIBLE);
        takePhotoBtn.setVisibility(View.VISIBLE);
        uploadPhotoTv.setVisibility(View.GONE);
        // The rotate control depends on isThirdApp here, but updateBottomLayout below shows it
        // anyway when reqCode is 7.
        if (isThirdApp) {
            rotateIdCardTv.setVisibility(View.VISIBLE);
        } else {
            rotateIdCardTv.setVisibility(View.GONE);
        }
        // 更新底栏ui
        updateBottomLayout(certBottomLayout,normalLayout);
    }

    /**
     * Always records the close event; the status entry is only added for reqCode 1 or 2, so other
     * codes send an empty map.
     */
    private void trackClose() {
        HashMap<String, String> entry = new HashMap<>();
        if (reqCode == 1) {
            entry.put("status", "0");
        } else if (reqCode == 2) {
            entry.put("status", "1");
        }
        StatUtil.recordWithMap(this, "gpkh_cot_cardPhoto_funcKey_close", "0", entry);
    }

    /**
     * Builds the launch intent. A null data URI is allowed, because initData then creates a file,
     * and "is_take_photo" starts at 10.
     */
    public static Intent newIntent(Context context, boolean isFrontCamera,
                                   Uri data, int reqcode, String tips, int maxSize) {
        Intent intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("isFront", isFrontCamera); // 是否正面
        intent.putExtra("posturePrompt", tips); // 提示
        intent.putExtra("reqcode", reqcode);
        intent.putExtra("maxSize", maxSize);
        intent.setData(data);
        intent.putExtra("is_take_photo", 10);
        return intent;
    }

    private void reportError(Throwable tr) {
    }

    /**
     * The flash, camera-switch and finish views get their click listener only here when reqCode is
     * 7, so they respond only in the normal layout.
     */
    private void updateBottomLayout(RelativeLayout certBottomLayout, RelativeLayout takePhotoNormalRl) {
        if (reqCode == 7) {
            certBottomLayout.setVisibility(View.GONE);
            takePhotoNormalRl.setVisibility(View.VISIBLE);
            normalTakeLayout.setVisibility(View.VISIBLE);
            normalCloseTv.setVisibility(View.VISIBLE);
            normalPreviewLayout.setVisibility(View.GONE);
            normalBackTv.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            rotateIdCardTv.setVisibility(View.VISIBLE);
            findViewById(R.id.take_photo_flash_iv).setOnClickListener(this);
            findViewById(R.id.take_photo_change_camera_iv).setOnClickListener(this);
            findViewById(R.id.take_photo_normal_finish_tv).setOnClickListener(this);
        } else {
            certBottomLayout.setVisibility(View.VISIBLE);
            takePhotoNormalRl.setVisibility(View.GONE);
            normalCloseTv.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike trackClose, nothing is sent unless reqCode is 1 or 2.
     */
    private void trackPhotoEvent(String pageId) {
        HashMap<String, String> map = new HashMap<>();
        if (reqCode == 1) {
            map.put("status", "0");
            statEvent(pageId, "0", map);
        } else if (reqCode == 2) {
            map.put("status", "1");
            statEvent(pageId, "0", map);
        }
    }

    @Override
    public void onBackAction() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackAction();
    }

    @Override
    public void finish() {
        releasePreview();
        if (cameraDialog != null) {
            cameraDialog.dismiss();
        }
        super.finish();
    }

    /**
     * 退出删除相机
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQCODE_CAMERA) {
            setResult(RESULT_OK, getIntent());
            finish();
        } else if (data != null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            showCameraDeniedDialog();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.cert_backBtn) {
            // 关闭
            cancelPhoto();
        } else if (viewId == R.id.cert_chongpai_btn) {
            // 重拍
            retakePhoto();
        } else if (viewId == R.id.cert_takePhoto) {
            // 拍照
            takePhoto();
        } else if (viewId == R.id.uploadPhotoTv) {
            // 确认使用照片
            selectPhoto();
        } else if (R.id.tv_id_card_rotate == viewId) { // 切换摄像头
            switchCamera();
        } else if (R.id.take_photo_flash_iv == viewId) {
            // 闪光灯
            flashOn = !flashOn;
            if (flashOn) {
                preview.turnFlashOn();
            } else {
                preview.turnFlashOff();
            }
        } else if (R.id.take_photo_change_camera_iv == viewId) {
            switchCamera();
        } else if (R.id.kaihu_take_photo_normal == viewId) {
            // 拍照
            takePhoto();
        } else if (R.id.take_photo_normal_back_page == viewId) {
            // 重拍
            normalTakeLayout.setVisibility(View.VISIBLE);
            normalPreviewLayout.setVisibility(View.GONE);
            normalCloseTv.setVisibility(View.VISIBLE);
            normalBackTv.setVisibility(View.GONE);
            retakePhoto();
        } else if (R.id.take_photo_normal_finish_tv == viewId) {
            // 选择
            selectPhoto();
        } else if (R.id.take_photo_normal_close_page == viewId) {
            // 关闭
            cancelPhoto();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePreview();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
