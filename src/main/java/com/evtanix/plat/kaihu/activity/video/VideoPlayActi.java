/*
 * Plays back a recorded video and uploads it. The video params arrive as a string extra parsed in
 * initView; a MediaPlayer is built when the surface is created and released when the surface is
 * destroyed or the screen finishes. The play view toggles playback, while the upload button acts
 * on uploadState: from not-uploaded or failed it starts an upload through Analytics, and from
 * success it queries the result. One shared TaskListener routes progress, completion and errors
 * back into the button, the CertUploadView and uploadState. When a result query finishes, the
 * screen moves to the activity that ActivityStack2 places after VideoBeforeActi.
 */
package com.evtanix.plat.kaihu.activity.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.net.core.task.BaseTaskListener;
import com.net.core.task.TaskListener;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.VideoBeforeActi;
import com.evtanix.plat.kaihu.manager.ActivityStack2;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.view.CertUploadView;
import com.evtanix.plat.kaihu.view.MessageDialog;

import java.io.FileInputStream;

/**
 * 视频上传页面
 */
public class VideoPlayActi extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    private static final String TAG = VideoPlayActi.class.getSimpleName();

    /**
     * 未上传状态
     */
    public static final int VIDEO_NOT_UPLOAD = 0;

    /**
     * 匹配成功
     */
    public static final int VIDEO_UPLOAD_SUCCESS = 1;

    /**
     * 匹配失败
     */
    public static final int VIDEO_UPLOAD_FAIL = 2;
    /**
     * Null until surfaceCreated builds it and again after releasePlayer, so every use checks for
     * null first.
     */
    private MediaPlayer mediaPlayer;
    private SingleVideoParams videoParams;
    /**
     * 视频正在播放时，隐藏播放按钮，否则显示
     */
    private View playView;
    /**
     * 视频上传进度
     */
    private CertUploadView uploadView;
    /**
     * 底部按钮
     */
    private Button uploadButton;
    /**
     * 上传状态，没有上传 ，上传成功，上传失败，并且会根据这上面三个状态显示不同的ui，具体见 updateUploadButtonText
     */
    private int uploadState;
    /**
     * handleError compares the failing task with this id to tell an upload failure from a
     * result-query failure.
     */
    private int uploadTaskId;
    private int resultTaskId;
    /**
     * Created once on first use and shared by the upload task and the result-query task.
     */
    private TaskListener taskListener;

    public static Intent createIntent(Context context, SingleVideoParams videoParams) {
        Intent intent = new Intent(context, VideoPlayActi.class);
        intent.putExtra("videoParam", videoParams.toString());
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setContentView(R.layout.page_video_play);
        setTitleBarVisible(View.VISIBLE);

        setMidText(R.string.upload_video);
        setLeftLayoutVisible(View.VISIBLE);
        setLeftTvText(R.string.re_record_video);
        setRightClickType(3);


        uploadButton = (Button) findViewById(R.id.upload);
        uploadButton.setOnClickListener(this);
        playView = findViewById(R.id.play);
        playView.setOnClickListener(this);
        uploadView = (CertUploadView) findViewById(R.id.view_float);
        uploadView.setVideoMode(true);
        uploadView.setUploadState(0);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sf_view_video);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering the callback is what makes surfaceCreated build the player, so player setup
        // waits for the surface.
        surfaceView.getHolder().addCallback(this);

        String params = getIntent().getStringExtra("videoParam");
        // An empty or absent extra leaves videoParams null, which hasVideo then reports with a
        // toast.
        if (!TextUtils.isEmpty(params)) {
            videoParams = new SingleVideoParams();
            videoParams.parse(params);
        }

        // Shows the not-found toast at once when there is no video path.
        hasVideo();
        uploadState = VIDEO_NOT_UPLOAD;
        updateUploadButtonText();
    }

    /**
     * True only when params were parsed and carry a non-empty videoPath; otherwise it toasts and
     * returns false.
     */
    private boolean hasVideo() {
        if (videoParams == null || TextUtils.isEmpty(videoParams.videoPath)) {
            toast(R.string.video_not_found);
            return false;
        } else {
            return true;
        }
    }

    private void preparePlayer() {
        // A player that already exists is left alone; after releasePlayer nulls it, the next
        // surfaceCreated builds a fresh one.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            final SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sf_view_video);
            try {
                // Any failure here, such as a missing file, is printed and reported, and
                // mediaPlayer is released.
                FileInputStream inputStream = new FileInputStream(videoParams.videoPath);
                try {
                    // available() gives the bytes left to read, integer-divided to kb, e.g.
                    // 3,000,000 bytes logs 2929kb.
                    Logger.log(TAG, "file.size " + inputStream.available() / 1024 + "kb");
                    mediaPlayer.setDataSource(inputStream.getFD());
                } finally {
                    // Closed in finally, so the stream is closed even when setDataSource throws.
                    inputStream.close();
                }
                mediaPlayer.setOnCompletionListener(this);

                DisplayMetrics dm = new DisplayMetrics();
                //取得窗口属性
                this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                //窗口的宽度
                final int screenWidth = dm.widthPixels;
                //窗口高度
                final int screenHeight = dm.heightPixels;
                // Each dimension is capped at the screen size on its own, e.g. a 1920x1080 video
                // on a 1080x2340 screen gives a 1080x1080 surface, which is then centered in the
                // parent.
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight) {
                        Log.d(TAG, "onVideoSizeChanged width " + videoWidth + " height " + videoHeight);

                        int maxVideoHeight;

                        // 视频宽大于窗口，以窗口为准进行放大
                        if (videoWidth > screenWidth) {
                            videoWidth = screenWidth;
                        }

                        // 视频高大于窗口，以窗口为准进行放大
                        if (videoHeight > screenHeight) {
                            videoHeight = screenHeight;
                        }

                        maxVideoHeight = videoHeight;

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, maxVideoHeight);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                        surfaceView.setLayoutParams(layoutParams);
                    }
                });

                mediaPlayer.setDisplay(surfaceView.getHolder());
                // Preparation runs in the background; once it finishes, the player seeks to 0 and
                // waits, because playback only starts when the play view is tapped.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.seekTo(0);
                    }
                });
                // Logged right after prepareAsync, before preparation is done, so these sizes may
                // still read 0.
                Log.d(TAG, "width " + mediaPlayer.getVideoWidth() + " height " + mediaPlayer.getVideoHeight());
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                toast(R.string.video_not_found);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the confirm dialog rather than closing the screen directly.
        showExitDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and showing the play view means the user must tap again to resume.
        pausePlayback();
        playView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // The player is freed before the base teardown runs.
        releasePlayer();
        uploadState = VIDEO_NOT_UPLOAD;
        super.onDestroy();
    }

    private void startPlayback() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.upload) {
            // Only the not-uploaded and failed states start an upload; the button stays
            // unclickable until uploadVideo or the listener re-enables it.
            if (uploadState == VIDEO_NOT_UPLOAD || uploadState == VIDEO_UPLOAD_FAIL) {
                // 上传过程中，不允许点击按钮
                uploadButton.setClickable(false);
                uploadVideo();
                onEventWithQsName("g_click_spjz_dxsp_btn_scsp");
            } else if (uploadState == VIDEO_UPLOAD_SUCCESS) {
                // After a successful upload, the same button re-runs the result query.
                queryUploadResult();
                onEventWithQsName("kh_click_video_result");
            }
        } else if (viewId == R.id.play) {
            // hasVideo guards both directions and shows the not-found toast when there is no path.
            if (hasVideo()) {
                if (isPlaying()) {
                    pausePlayback();
                    playView.setVisibility(View.VISIBLE);
                } else {
                    startPlayback();
                    playView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void clickLeftLayout() {
        showExitDialog();
    }

    /**
     * 没有上传时文字是上传视频，上传成功文字是下一步，上传失败文字是重新上传
     */
    private void updateUploadButtonText() {
        // Any other state value leaves the text unchanged.
        if (uploadState == VIDEO_NOT_UPLOAD) {
            uploadButton.setText(getString(R.string.upload_video));
        } else if (uploadState == VIDEO_UPLOAD_SUCCESS) {
            uploadButton.setText(getString(R.string.next_step));
        } else if (uploadState == VIDEO_UPLOAD_FAIL) {
            uploadButton.setText(getString(R.string.re_upload));
        }
    }

    private void showExitDialog() {
        // Only the confirm button finishes the screen; if showing the dialog throws, the error is
        // printed and the screen stays open.
        MessageDialog updateDialog = new MessageDialog(that, false);
        updateDialog.setMessage(getString(R.string.go_back_prompt));
        updateDialog.setConfirmButton(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            updateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadVideo() {
        if (hasVideo()) {
            // Sends id, path and info; the returned task id is stored for handleError and
            // registered through addTaskId.
            uploadTaskId = Analytics.getInstance(that).uploadVideo(getTaskListener(),
                    videoParams.videoId, videoParams.videoPath, videoParams.videoInfo);
            addTaskId(uploadTaskId);
            uploadView.setUploadState(1);
        } else {
            // No task will report back in this case, so the button is re-enabled here.
            uploadButton.setClickable(true);
        }
    }

    private void queryUploadResult() {
        // The progress dialog stays up until the listener sees the query finish or fail.
        showProgressDialog(getString(R.string.video_result));
        resultTaskId = Analytics.getInstance(that).queryVideoResult(getTaskListener());
        addTaskId(resultTaskId);
    }

    private TaskListener getTaskListener() {
        if (taskListener == null) {
            taskListener = new BaseTaskListener(that) {

                @Override
                public void handleMessage(int flag, int taskId, Object messageObj) {
                    // 10753：上传完成，1：上传进度，7937：查询结果完成
                    if (flag == 10753) {
                        // A finished upload marks success and chains the result query at once, so
                        // the user never has to tap Next for it.
                        uploadButton.setClickable(true);
                        uploadView.setUploadState(2);
                        uploadState = VIDEO_UPLOAD_SUCCESS;
                        updateUploadButtonText();
                        queryUploadResult();
                        VideoPlayActi.this.onEventWithQsName("kh_click_video_result");
                    } else if (flag == 1) {
                        // Progress arrives as an Integer in messageObj and is passed straight to
                        // the upload view.
                        int progress = (Integer) messageObj;
                        uploadView.setProgress(progress);
                    } else if (flag == 7937) {
                        VideoPlayActi.this.dismissProgressDialog();
                        VideoPlayActi.this.toast(R.string.toast_video_upload_success);
                        Class targetActi = ActivityStack2.getInstance(VideoPlayActi.this.that).getNextActivity(VideoBeforeActi.class);
                        VideoPlayActi.this.goTo(targetActi);
                        VideoPlayActi.this.finish();
                    }
                }

                @Override
                public void handleError(int errorType, int taskId, Object obj) {
                    super.handleError(errorType, taskId, obj);
                    // Only the upload task id leads to the failed state and re-upload text; any
                    // other failing task just closes the progress dialog.
                    if (taskId == uploadTaskId) {
                        uploadButton.setClickable(true);
                        uploadView.setUploadState(3);
                        uploadState = VIDEO_UPLOAD_FAIL;
                        updateUploadButtonText();
                    } else {
                        VideoPlayActi.this.dismissProgressDialog();
                    }
                }
            };
        }
        return taskListener;
    }

    @Override
    public void finish() {
        // Releasing here covers the exit-dialog and next-step paths as well, before onDestroy
        // runs.
        super.finish();
        releasePlayer();
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Nulling after release lets later null checks skip the player and lets preparePlayer
            // build a new one.
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Shows the play view again when the video ends, so a tap restarts it.
        playView.setVisibility(View.VISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player needs the surface holder for setDisplay, so it is built only once the surface
        // exists.
        preparePlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing with the surface keeps the player from outliving its display; the next
        // surfaceCreated rebuilds it.
        releasePlayer();
    }
}
