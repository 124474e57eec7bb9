/*
 * Runs the landscape card-scanning camera screen around the shared CardRecognizer session.
 * onCreate builds the view tree, using either the session's cached custom view or a
 * ViewfinderView. onResume and surfaceCreated then call startCamera once a preview surface exists;
 * it opens the camera through CameraEngine and creates a ScanController. Results reach the session
 * through onCardRecognized, the message handler, back presses and a Timer-driven timeout. Without
 * a custom view the activity dispatches the result and finishes; with one, the session takes over.
 * Picking a gallery image releases the controller and camera, and onActivityResult restarts the
 * preview, just as onPause releases them and onResume must reopen them.
 */
package dalravex.cardrec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EngineInfo;

import support.check.Checker;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; it decides whether startCamera can
     * run now or must wait for the surface callback.
     */
    private boolean surfaceReady;
    private View previewView;
    /**
     * Created lazily in startCamera and released and nulled in onPause and openGallery, so every
     * use checks it for null first.
     */
    private ScanController scanController;
    CaptureMessageHandler handler;
    protected boolean shutterPlayed;
    private boolean flashOn;
    /**
     * True from openGallery until restartPreview; while set, onResume and surfaceCreated do not
     * reopen the camera behind the picker.
     */
    private boolean pickingImage;
    private FrameLayout container;
    private MediaPlayer clickSound;
    private OrientationEventListener orientationListener;

    private SurfaceView previewSurface;
    ViewfinderView viewfinder;
    int state ;
    private boolean resultReady;
    /**
     * Starts at 0x0 until surfaceChanged copies the SurfaceView's measured size into it.
     */
    private Point previewSize = new Point(0, 0);
    CardRecognizer session;
    private Timer timeoutTimer;
    private TimerTask timeoutTask;
    private PickImageTask pickTask;
    private Timer delayTimer;
    private TimerTask delayTask;
    private final Camera.ShutterCallback shutterCallback = new CaptureShutterCallback(this);

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive; every message rechecks the reference before use.
     */
    static class CaptureMessageHandler extends Handler {
        private WeakReference<CaptureActivity> activityRef;

        public CaptureMessageHandler(CaptureActivity captureActivity) {
            activityRef = new WeakReference<CaptureActivity>(captureActivity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (activityRef.get() == null) {
                return;
            }

            int what = message.what;

            // With no custom view, a retry-capable session just marks the result ready. Otherwise
            // the controller's result is stored as SCAN_FAILED, dispatched, and the activity
            // finishes. With a custom view, only the result is stored.
            if (what == 1003) {
                activityRef.get().cancelTimeout();
                if (activityRef.get().scanController == null) {
                    return;
                }

                if (!activityRef.get().session.hasCustomView()) {
                    if (CardRecognizer.getInstance().canRetry()) {
                        activityRef.get().setResultReady(true);
                    } else {
                        activityRef.get().session.setScanState(ScanState.SCAN_FAILED);
                        activityRef.get().session.setCardInfo(activityRef.get().scanController.getResult());
                        activityRef.get().session.dispatchScanResult();
                        activityRef.get().finish();
                    }
                } else {
                    activityRef.get().session.setCardInfo(activityRef.get().scanController.getResult());
                }
            } else if (what == 1002) {
                // With a custom view the session finishes with its result first; in both cases the
                // activity then closes.
                if (activityRef.get().session.hasCustomView()) {
                    activityRef.get().session.finishWithResult();
                }
                activityRef.get().finish();
            } else if (what == 1004) {
                // Focuses before asking the controller to capture; the capture is skipped if the
                // controller has already been released.
                CameraEngine.getInstance().focus();
                if (activityRef.get().scanController != null) {
                    activityRef.get().scanController.triggerCapture();
                }
            } else if (what == 1005) {
                // obj must be a Boolean; unboxing a null obj throws NullPointerException.
                if ((Boolean) (message.obj)) {
                    if (activityRef.get().scanController != null) {
                        activityRef.get().scanController.resume();
                    }
                }
            } else if (what == 1006) {
                activityRef.get().openGallery();
            } else if (what == 1007) {
                // Drives the flash from obj without touching the flashOn field used by
                // flash(View).
                if ((Boolean) (message.obj)) {
                    CameraEngine.getInstance().setFlashOn();
                } else {
                    CameraEngine.getInstance().setFlashOff();
                }
            }
        }
    }

    /**
     * Converts the display's rotation constant to degrees, for example ROTATION_270 to 270; an
     * unrecognised value falls back to 0.
     */
    final int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int rotenum=windowManager.getDefaultDisplay().getRotation();
        switch (rotenum) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Adds a small red label to the top-right of the container, showing the engine's expiry date,
     * but only when the engine reports a non-empty date.
     */
    private void showExpireTip() {
        String expireDate = EngineInfo.getExpireDate();
        if (!expireDate.equals("")) {
            TextView tv = new TextView(this);
            tv.setText("测试版到期时间:" + expireDate);
            tv.setTextColor(Color.RED);
            tv.setTextSize(14);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT
                            | Gravity.TOP);
            layoutParams.setMargins(0, 14, 28, 0);
            tv.setLayoutParams(layoutParams);
            container.addView(tv);
        }
    }

    /**
     * Plays only when the notification stream volume is non-zero. The player is created once and
     * reused, and onDestroy releases it. MediaPlayer.create can return null, hence the second
     * check.
     */
    private void playShutterSound() {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (manager != null && manager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            if (clickSound == null) {
                clickSound = MediaPlayer.create(this,
                        Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            }
            if (clickSound != null) {
                clickSound.start();
            }
        }
    }

    /**
     * Cancels without storing a CardInfo, unlike onBackPressed, which stores an empty one, and
     * dispatches regardless of custom-view mode.
     */
    public void back(View v) {
        session.setScanState(ScanState.SCAN_CANCEL);
        session.dispatchScanResult();

        CaptureActivity.this.finish();
    }

    public void flash(View v) {
        if (flashOn) {
            CameraEngine.getInstance().setFlashOff();
            flashOn = false;
        } else {
            CameraEngine.getInstance().setFlashOn();
            flashOn = true;
        }
    }

    Handler getHandler() {
        return this.handler;
    }

    public boolean isResultReady() {
        return resultReady;
    }

    /**
     * Sets pickingImage before releasing the camera so surface callbacks cannot reopen it while
     * the picker is shown. Below API 19 it uses GET_CONTENT, otherwise ACTION_PICK on external
     * images. Both use request code 4133, which onActivityResult matches.
     */
    public void openGallery() {
        cancelTimeout();

        pickingImage = true;

        if (this.scanController != null) {
            this.scanController.release();
            this.scanController = null;
        }

        CameraEngine.getInstance().release();
        if (Build.VERSION.SDK_INT < 19) {
            Intent getAlbum = new Intent();
            getAlbum.setAction("android.intent.action.GET_CONTENT");
            getAlbum.setType("image/*");
            startActivityForResult(getAlbum, 4133);

        } else {
            Intent pickIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(pickIntent, 4133);
        }
    }

    /**
     * Cancels any pending timer first so only one timeout is ever scheduled. A cancelled Timer
     * cannot be reused, so a new one is made each time, and the task fires once after getTimeout()
     * milliseconds on the Timer's own thread.
     */
    public void startTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        timeoutTask = new TimeoutTask(this);
        timeoutTimer = new Timer();
        timeoutTimer.schedule(timeoutTask, CardRecognizer.getInstance().getTimeout());

    }

    public void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * Records that the shutter fired, then plays the click sound.
     */
    void onShutterFired() {
        shutterPlayed = true;
        playShutterSound();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 4133) {
                pickTask = new PickImageTask(this);
                pickTask.start(data);
                restartPreview();
            }
        } else if (resultCode == RESULT_CANCELED) {

            if (session.isTimedScan()) startTimeout();
            restartPreview();
        }
    }

    @Override
    public void onBackPressed() {

        // Stores an empty CardInfo with SCAN_CANCEL, then either dispatches it or lets the session
        // finish with it, before super finishes the activity.
        CardInfo cardInfo = new CardInfo();
        session.setScanState(ScanState.SCAN_CANCEL);

        session.setCardInfo(cardInfo);

        if (!session.hasCustomView()) {
            session.dispatchScanResult();
        } else {
            session.finishWithResult();
        }
        super.onBackPressed();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        if (CardRecognizer.getInstance().isSecureMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        this.session = CardRecognizer.getInstance();

        // Missing session data means the session state was lost, so the activity finishes before
        // any view or camera setup.
        if (session.getSessionData() == null) {
            LogUtil.warn("ProcessKilled...finish");

            finish();
            return;
        }

        setContentView(ResourceHelper.getResourceId("layout", "dalravex_native_preview"));

        CameraEngine.init(this.getApplication());

        // Reports a failed engine and runtime check in a dialog that finishes the activity when
        // cancelled; setup below still continues while it shows.
        if (!EngineInfo.isInitialized() && !Checker.getInstance().checkRuntime(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            builder.setTitle("识别核心初始化失败\n");
            builder.setMessage(EngineInfo.getErrorMessage());
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CaptureActivity.this.finish();
                }
            }).create().show();

         }


        // The handler must exist before any timeout or scan controller can post to it.
        handler = new CaptureMessageHandler(this);
        container = (FrameLayout) this.findViewById(ResourceHelper.getResourceId("id", "fl_id"));

        this.viewfinder = new ViewfinderView(this, null);
        this.viewfinder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.viewfinder.attach(this);

        // A View can have only one parent, so the cached view is detached from any previous
        // container before being added. A missing cached view ends the activity. In this mode the
        // viewfinder is attached but never added to the container.
        if (this.session.hasCustomView()) {
            this.previewView = this.session.getCachedView();
            if (this.previewView == null) {
                finish();
                return;
            }
            this.session.bindActivity(this);
            if (this.previewView.getParent() != null) {
                ((FrameLayout) this.previewView.getParent()).removeView(this.previewView);
            }
            this.previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this.previewView);

        } else {
            container.addView(viewfinder);
        }

        showExpireTip();

        this.surfaceReady = false;
        this.pickingImage = false;
        this.flashOn = false;
        // Created here but enabled only in onResume and disabled in onPause.
        orientationListener = new RotationListener(this, this,
                SensorManager.SENSOR_DELAY_UI);

        if (session.isTimedScan()) {
            startTimeout();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timeout and delay timers so no task fires into a destroyed activity, and
        // releases the click sound.
        cancelTimeout();

        if (clickSound != null) {
            clickSound.release();
            clickSound = null;
        }

        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }

        if (delayTask != null) {
            delayTask.cancel();
            delayTask = null;
        }

        // Detaches the custom preview view so a later activity can add it to its own container.
        if (this.previewView != null) {
            container.removeView(this.previewView);
            container.removeView(this.viewfinder);
        }

        // Dismisses the pick task's progress dialog so it does not outlive its window.
        if (pickTask != null) {
            ProgressDialog dialog = pickTask.getDialog();
            if (dialog != null) {
                LogUtil.debug("onDestroy-ProgressDialog-dismiss");
                dialog.dismiss();
            }
        }

    }

    /**
     * 在onPause里释放相机、ScanController等资源
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Releases the controller before the camera; any exception from the controller is only
        // printed, so the camera release still runs.
        if (orientationListener != null) {
            orientationListener.disable();
        }

        if (scanController != null) {
            try {
                scanController.release();
                scanController = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        CameraEngine.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while an image is being picked, because restartPreview resumes that path. If the
        // surface already exists the camera starts at once; otherwise the surface callback will
        // start it.
        if (!this.pickingImage) {
            if (orientationListener != null)
                orientationListener.enable();
            this.previewSurface = (SurfaceView) this.findViewById(ResourceHelper.getResourceId("id", "native_IDpreview_view"));
            SurfaceHolder holder = previewSurface.getHolder();

            if (this.surfaceReady) {
                startCamera(holder);
            } else {
                holder.addCallback(this);
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                return false;
            float x = event.getX();
            float y = event.getY();
            Point point = CameraEngine.getInstance().getScreenSize();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (x > ((point.x * 8) / 10) && (y < point.y / 4))
                    return false;
                if (scanController != null)
                    scanController.triggerCapture();
                return true;
            }
        }
        catch (NullPointerException nulle) {
        }
        return false;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Records the SurfaceView's own size rather than the width and height passed to the
        // callback.
        this.previewSize.set(this.previewSurface.getWidth(), this.previewSurface.getHeight());
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Starts the camera only on the first creation and never while the gallery picker is open.
        if (!this.surfaceReady && !pickingImage) {
            this.surfaceReady = true;
            startCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceReady = false;
    }

    /**
     * TimeoutTask runs on the Timer thread, so the UI work is moved to the main thread.
     */
    public void onScanTimeout() {
        runOnUiThread(new UiUpdateTask(this));
    }

    public int getStatus() {
        return state;
    }

    /**
     * The ScanController itself acts as the Handler; this returns null while it is released.
     */
    public Handler getUiHandler() {
        return this.scanController;
    }

    public Point getPreviewSize() {
        return previewSize;
    }

    public ViewfinderView getViewfinder() {
        return this.viewfinder;
    }

    public void setResultReady(boolean resultReady) {
        this.resultReady = resultReady;
    }

    /**
     * Opens camera 0 with CameraEngine's display orientation. On failure it shows a dialog whose
     * button finishes the activity, and returns without creating a controller. An existing
     * controller is kept across restarts.
     */
    private void startCamera(SurfaceHolder holder) {
        try {
            CameraEngine.getInstance().setPreviewHolder(holder);
            int orientation = CameraEngine.getInstance().getDisplayOrientation();
            CameraEngine.getInstance().openCamera(this, 0, orientation);

        } catch (Exception ex) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            builder.setTitle("摄像头获取失败");
            builder.setMessage("请重试");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ex.printStackTrace();
                    CaptureActivity.this.finish();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
            return;
        }

        if (this.scanController == null) {

            this.scanController = new ScanController(this);
        }
    }

    /**
     * The quad holds four corner x,y pairs. An all-zero result is treated as nothing detected, and
     * the whole image's corners are used instead. For a 1280x720 snapshot that gives [0,0, 1280,0,
     * 0,720, 1280,720].
     */
    public void applyDetectedQuad(Bitmap snapshot) {
        final int snapshotWidth = snapshot.getWidth();
        final int snapshotheight = snapshot.getHeight();
        final double[] quad = new double[8];
        DALRAVEXEngine.nativeDetectCardQuadStill(snapshot, quad, 1000);
        // no quad detected: use the whole image
        if (quad[0] == 0.0 && quad[1] == 0.0
                && quad[2] == 0.0 && quad[3] == 0.0
                && quad[4] == 0.0 && quad[5] == 0.0
                && quad[6] == 0.0 && quad[7] == 0.0) {
            quad[0] = 0;
            quad[1] = 0;
            quad[2] = snapshotWidth;
            quad[3] = 0;
            quad[4] = 0;
            quad[5] = snapshotheight;
            quad[6] = snapshotWidth;
            quad[7] = snapshotheight;
        }
        CardRecognizer.getInstance().setCorners(quad);
        CardRecognizer.getInstance().setBitmap(snapshot);
    }

    /**
     * A null result is ignored. In custom-view mode the result is only flagged as pending and the
     * activity stays open.
     */
    public void onCardRecognized(CardInfo cardInfo) {
        if (cardInfo == null) {
            return;
        }

        session.setScanState(ScanState.SCAN_SUCCESS);
        session.setCardInfo(cardInfo);

        if (!session.hasCustomView()) {
            session.dispatchScanResult();
            finish();
        } else {
            session.setPendingResult(true);
        }
    }

    public void restartPreview() {
         // Clears pickingImage first so surfaceCreated can start the camera again, then follows
         // the same surface-ready choice as onResume, without re-enabling the orientation
         // listener.
         this.pickingImage = false;

        SurfaceView surfaceView = (SurfaceView) this.findViewById(ResourceHelper.getResourceId("id", "native_IDpreview_view"));
        SurfaceHolder holder = surfaceView.getHolder();

        if (this.surfaceReady) startCamera(holder);
        else {
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }
}
