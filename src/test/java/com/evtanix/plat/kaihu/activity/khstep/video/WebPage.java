package com.evtanix.plat.kaihu.activity.khstep.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.FragmentActivity;

import com.evtanix.plat.kaihu.jsbridge.H5KhTask.WebKhTask;
import com.evtanix.plat.kaihu.jsbridge.JsInterface;
import com.evtanix.plat.kaihu.view.WebContainer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The web page side of a recording: sends one bridge request from a web screen, opens the
 * recording screen the task starts, and hands its result back to the task as the web screen does.
 */
class WebPage implements JsInterface {
    final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    WebKhTask task;
    ShadowActivity.IntentForResult started;
    JSONObject reply;

    /** Sends the request; returns the recording screen it started, created and resumed. */
    <T extends Activity> ActivityController<T> send(Class<T> screen, String request) throws Exception {
        return send(screen, WebKhTask.parseH5Kh(request, host, this));
    }

    /** Runs the request's task; returns the recording screen it started, created and resumed. */
    <T extends Activity> ActivityController<T> send(Class<T> screen, WebKhTask task) throws Exception {
        this.task = task;
        task.reqApp();
        // the user allows camera and microphone when the system asks
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        shadowOf(host.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
        started = shadowOf(host).getNextStartedActivityForResult();
        return Robolectric.buildActivity(screen, started.intent).setup();
    }

    /** The screen's result goes back to the task that started it. */
    void resultOf(Activity screen) {
        task.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The phone: a front camera that records at 480p. */
    static void frontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    /** The system creates the preview's surface. */
    static void showPreview(SurfaceView preview) {
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
    }

    /** The user speaks up while recording: the microphone's peak amplitude is loud. */
    @Implements(MediaRecorder.class)
    public static class SpeakingRecorder extends ShadowMediaRecorder {
        @Implementation
        protected int getMaxAmplitude() {
            return 6000;
        }
    }

    static final byte[] RECORDING = {0, 0, 0, 24, 'f', 't', 'y', 'p'};

    /** The device's recorder writes the file MediaRecorder was given. */
    static void writeRecording(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            out.write(RECORDING);
        }
    }

    @Override public void rspWeb(String callbackId, String data, int taskId) {
        try {
            reply = new JSONObject(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    @Override public WebContainer getWebView() { return null; }
    @Override public void handleIntent(Intent intent) { }
    @Override public void init(WebContainer wc) { }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    @Override public void onDestory() { }
    @Override public void onPageFinished(WebContainer view, String url) { }
}
