/*
 * Runs a video verification screen. onCreate requests the video service through requestManager
 * with a DWVideoRequestCallback when the network is up. The static helpers take the activity
 * explicitly to build a VideoSession, show server-error dialogs and report result codes. The
 * VideoListener callbacks move videoState through 2 (queued) and 3 (started) after the initial 1
 * (requested). They report codes to the server and analytics events, and release the session
 * before the screen closes.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.base.task.callback.TaskCallback;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.VideoParams;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.util.NetworkUtils;
import com.evtanix.plat.kaihu.video.VideoListener;
import com.evtanix.plat.kaihu.video.VideoResult;
import com.evtanix.plat.kaihu.video.VideoSession;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

public class DWVideoActivity extends BaseVideoActivity implements VideoListener {

    /**
     * This holds 0 before a request, 1 after requesting, 2 while queued and 3 once video starts,
     * and is mirrored to setVideoState.
     */
    private int videoState;
    /**
     * The displayed queue position never goes up and never exceeds 10; positions 12, 7 and 9 show
     * as 10, 7 and 7.
     */
    private int minWaitPosition = 10;
    VideoSession videoSession;
    private TaskCallback videoCallback;
    /**
     * One listener is shared by both buttons of the server-error dialog.
     */
    OnClickListener dialogClickListener = new DWVideoServerErrorClickListener(this);
    /**
     * This limits the waiting event and position report to once per activity instance.
     */
    private boolean waitingReported;

    /**
     * Codes 3078 and 3080 pick the message, and any other code shows the dialog without one;
     * nothing is shown while the activity is finishing.
     */
    static void showServerErrorDialog(DWVideoActivity activity, int code) {
        if (!activity.isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(activity.that, false);
            if (code == 3078) {
                dialog.setMessage(R.string.video_port_limit);
            } else if (code == 3080) {
                dialog.setMessage(R.string.video_server_closed);
            }
            dialog.setPositiveButton(R.string.call_hotline, activity.dialogClickListener);
            dialog.setNegativeButton(R.string.cancel, activity.dialogClickListener);
            dialog.setOnCancelListener(new DWVideoServerErrorCancelListener(activity));
            dialog.show();
        }
    }

    /**
     * The session renders into the llLocalView and llRemoteView layouts and calls back into this
     * activity as its VideoListener.
     */
    static void createVideoSession(DWVideoActivity activity, VideoParams config) {
        LinearLayout localView = (LinearLayout) activity.findViewById(R.id.llLocalView);
        LinearLayout remoteView = (LinearLayout) activity.findViewById(R.id.llRemoteView);
        activity.videoSession = new VideoSession(activity.that, config, localView, remoteView, activity);
    }

    static void reportResultCode(DWVideoActivity activity, String code) {
        activity.reportResult(code, null);
    }

    /**
     * The first argument is sent as the result code ("1", "-1", "2", "4"…); with a null
     * videoResult, reason, detail and trader id are all sent as null.
     */
    final void reportResult(String event_KHduster, VideoResult videoResult) {
        String reason = null, detail = null, traderId = null;
        if (videoResult != null) {
            reason = videoResult.reason;
            detail = videoResult.detail;
            traderId = videoResult.traderId;
        }
        requestManager.reportVideoResult(null, event_KHduster, reason, detail, traderId);
    }

    /**
     * Clearing the field makes repeated calls from the callbacks and onDestroy harmless.
     */
    private void releaseSession() {
        if (videoSession != null) {
            videoSession.release();
            videoSession = null;
        }
    }

    /**
     * While a session exists, leaving needs the positive button, which releases the session first;
     * without a session the screen closes at once.
     */
    private void confirmExit() {
        if (videoSession != null) {
            if (!isFinishing()) {
                ConfirmDialog dialog = new ConfirmDialog(that, false);
                dialog.setMessage(R.string.video_exit);
                dialog.setPositiveButton(R.string.exit, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        releaseSession();
                        finish();
                    }
                });
                dialog.show();
            }
        } else {
            finish();
        }
    }

    @Override
    public final void onVideoResult(final VideoResult videoResult) {
        // 上报视频结果
        String KHDuster = videoResult.passed ? "1" : "-1";
        // The server gets "1" or "-1", while analytics gets the pass or failed event name.
        String event_KHduster = videoResult.passed ? "kh_video_pass" : "kh_video_failed";
        reportResult(KHDuster, videoResult);
        onEventWithQsName(event_KHduster);
        releaseSession();
        if (videoResult.passed) {
            goPopNextCls(VideoBeforeActi.class);
            finish();
        } else {
            String errorMsg = videoResult.reason;
            if (!isFinishing()) {
                final ConfirmDialog dialog = new ConfirmDialog(that, true);
                // The message is the unverified text, followed by ", " and the reason when a
                // reason is present.
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.error_unverified));
                if (!TextUtils.isEmpty(errorMsg)) {
                    sb.append(", ").append(errorMsg);
                }
                dialog.setMessageText(sb.toString());
                // Cancelling and OK both close the screen after a failed verification.
                dialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                dialog.setPositiveButton(R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public final void onVideoFailed() {
        Logger.debug("DWVideoActivity", "onVideoFailed");
        releaseSession();
        onEventWithQsName("kh_service_login_failed");
        // Code "4" marks a service login failure, with no result details.
        reportResult("4", null);
        if (!isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(that, true);
            dialog.setMessage(R.string.video_intercept);
            dialog.setPositiveButton(R.string.ok, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    public final void onVideoStarted() {
        videoState = 3;
        setVideoState(videoState);
        // Code "2" marks that the video started.
        reportResult("2", null);
        onEventWithQsName("kh_video_start");
    }

    @Override
    public final void onQueueWaiting(int position) {
        videoState = 2;
        setVideoState(videoState);
        if (position < minWaitPosition) {
            minWaitPosition = position;
        }
        showQueuePosition(minWaitPosition);
        // The first report sends the raw position, not the clamped one; a first position of 25 is
        // reported as 25 but shown as 10.
        if (!waitingReported) {
            onEventWithQsName("kh_video_waiting");
            requestManager.reportWaitPosition(position);
            waitingReported = true;
        }
    }

    @Override
    protected void clickLeftLayout() {
        confirmExit();
    }

    @Override
    public void onBackPressedAction() {
        confirmExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network only a toast is shown, so no request is made and videoState stays 0.
        if (NetworkUtils.isNetworkAvailable(that)) {
            // The callback is created once and reused.
            if (videoCallback == null) {
                videoCallback = new DWVideoRequestCallback(this, that);
            }
            requestManager.requestVideoService(videoCallback);
            videoState = 1;
            setVideoState(videoState);
        } else {
            toast(R.string.check_network);
        }
    }

    @Override
    public void onDestroy() {
        // The session is released before the base class tears down.
        releaseSession();
        super.onDestroy();
    }
}
