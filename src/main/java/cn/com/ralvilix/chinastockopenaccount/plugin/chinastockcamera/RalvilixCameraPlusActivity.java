/*
 * Captures one photo and hands it to background processing. The preview starts in onResume; the
 * shutter hides itself and asks the camera view for a picture, and the callback keeps the bytes in
 * pictureData and shows the confirm area. Cancel drops the bytes and restarts the preview, while
 * confirm shows a non-cancelable dialog and posts a PhotoProcessTask to a lazily created
 * background HandlerThread. resultHandler runs on the main thread: on message what 1 it finishes
 * with RESULT_OK, otherwise it toasts and finishes with RESULT_CANCELED.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.chinastockcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.ralvilix.chinastockopenaccount.R;
import cn.com.ralvilix.chinastockopenaccount.plugin.chinastockcamera.view.PhotoFrameView;

import com.google.android.cameraview.CameraView;

public class RalvilixCameraPlusActivity extends Activity {

    public ImageButton takePictureButton; // 拍照按钮
    public CameraView cameraView; // 相机界面View
    public RelativeLayout operatorLayout; // 操作区域View
    /**
     * Holds the last capture until the user confirms or retakes. Cancel resets it to null.
     */
    public byte[] pictureData;
    public Dialog progressDialog;
    /**
     * Read from the "cameraType" extra, defaulting to 0. A value of 1 hides the frame overlay, and
     * the value is also passed unchanged to setFacing.
     */
    public int cameraType;

    /**
     * These fields are static, so every instance of this activity shares them.
     */
    public static String photoPath;
    public static String imageDataUrl;

    public Handler backgroundHandler; // 后台线程handler

    /**
     * Created at field initialisation on the main thread, so dismissing the dialog and finishing
     * happen there whichever thread sends the message.
     */
    public Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null)
                progressDialog.dismiss();
            if (msg.what == 1) {
                setResult(RESULT_OK);
            } else {
                Toast.makeText(RalvilixCameraPlusActivity.this
                                .getApplicationContext(), "处理图片失败",
                        Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
            }
            RalvilixCameraPlusActivity.this.finish();
        }
    };

    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.take_picture) { // 拍照按钮
                if (cameraView != null) {
                    // Hiding the shutter blocks a second capture until cancel or onResume makes it
                    // visible again.
                    v.setVisibility(View.INVISIBLE);
                    cameraView.takePicture();
                }
            } else if (v.getId() == R.id.ralvilix_ok) { // 照片合格, 继续
                processPhoto(RalvilixCameraPlusActivity.this);
            } else if (v.getId() == R.id.ralvilix_cancel) { // 抛弃照片,
                // 重新拍摄
                pictureData = null;
                operatorLayout.setVisibility(View.INVISIBLE);
                takePictureButton.setVisibility(View.VISIBLE);
                cameraView.start();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uex_ralvilix_camera_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cameraType = getIntent().getIntExtra("cameraType", 0);

        takePictureButton = (ImageButton) findViewById(R.id.take_picture);
        ImageButton okBtn = (ImageButton) findViewById(R.id.ralvilix_ok);
        ImageButton cancelBtn = (ImageButton) findViewById(R.id.ralvilix_cancel);
        PhotoFrameView pfv = (PhotoFrameView) findViewById(R.id.pfv);
        cameraView = (CameraView) findViewById(R.id.ralvilix_camera);

        // cameraType为1时隐藏取景框
        if (cameraType == 1) {
            pfv.setVisibility(View.GONE);
            takePictureButton.setImageResource(R.drawable.ralvilix_camera_camera);
            okBtn.setImageResource(R.drawable.ralvilix_camera_ok);
        } else {
            // Any value other than "positive" or "nagetive", including a missing extra, selects
            // BANKCARD.
            String oritype = getIntent().getStringExtra("type");
            PhotoFrameView.OriType ot = null;
            if ("positive".equals(oritype)) {
                ot = PhotoFrameView.OriType.FRONT;
            } else if ("nagetive".equals(oritype)) {
                ot = PhotoFrameView.OriType.BEHIND;
            } else {
                ot = PhotoFrameView.OriType.BANKCARD;
            }
            pfv.setOritype(ot);
        }

        cameraView.setFacing(this.cameraType);

        if (cameraView != null)
            cameraView.addCallback(cameraCallback);

        if (takePictureButton != null)
            takePictureButton.setOnClickListener(buttonClickListener);

        if (okBtn != null)
            okBtn.setOnClickListener(buttonClickListener);

        if (cancelBtn != null)
            cancelBtn.setOnClickListener(buttonClickListener);

        // onPictureTaken, onResume and the cancel branch all read operatorLayout.
        operatorLayout = (RelativeLayout) findViewById(R.id.rl_opeartor);
    }

    /**
     * The dialog is non-cancelable, so it stays until resultHandler dismisses it. The
     * HandlerThread is made on the first confirm and reused for later ones.
     */
    public static void processPhoto(RalvilixCameraPlusActivity activity) {
        activity.progressDialog = new AlertDialog.Builder(activity)
                .setTitle("正在处理图片，请稍后...").setCancelable(false).create();
        activity.progressDialog.show();
        if (activity.backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            activity.backgroundHandler = new Handler(thread.getLooper());
        }
        activity.backgroundHandler.post(new PhotoProcessTask(activity));
    }

    public CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            // 拍照完成, 显示确认区域
            pictureData = data;
            // Showing the confirm area here is the only way to reach the ok and cancel buttons
            // after a capture.
            operatorLayout.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onPause() {
        // The preview is stopped on every pause, and onResume starts it again.
        cameraView.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restores the capture state: the confirm area is hidden and the shutter
        // shown. pictureData is not cleared here.
        try {
            cameraView.start();
            operatorLayout.setVisibility(View.INVISIBLE);
            takePictureButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (backgroundHandler != null) {
            // Quitting the looper ends the background thread and discards any task still queued.
            // Nulling the handler makes a later processPhoto create a fresh thread.
            backgroundHandler.getLooper().quit();
            backgroundHandler = null;
        }
        super.onDestroy();
    }
}
