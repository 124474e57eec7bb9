/*
 * Runs the face check end to end on synthetic NV21 frames. A front camera with orientation 270 is
 * registered, and the view is configured with two CheckerModel steps and started. Frames are then
 * pushed straight into the CameraPreview singleton. The Recorder listener appends each callback to
 * a synchronized list, and the test waits up to 5 seconds for a result entry before comparing the
 * whole recorded sequence.
 */
package com.evtanix.fba.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;

import com.evtanix.facecapture.FaceCaptureConfig;
import com.evtanix.facecapture.listener.CaptureListener;
import com.evtanix.facecapture.log.CameraPreview;
import com.evtanix.facecapture.result.CheckerModel;
import com.evtanix.facecapture.result.FaceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceBioAssayViewTest {
    /** The camera's landscape preview size; frames reach the checker turned to portrait. */
    private static final int W = 640;
    private static final int H = 480;
    /**
     * Synchronized because the listener's callbacks arrive while this thread is sleeping and
     * reading the list through toString.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void headShakeThenBlinkEndsWithSuccess() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Orientation 270 is what makes the preview turn landscape frames to portrait, and it
        // matches the index mapping in put.
        ShadowCamera.addCameraInfo(0, front);

        FaceCaptureConfig config = new FaceCaptureConfig.Builder(activity)
                .setMaxImageCount(30)
                .addImages(Arrays.asList(new CheckerModel(1, 3), new CheckerModel(2, 3)))
                .setStepTimeout(10000)
                .setTotalTimeout(20000)
                .setListener(new Recorder())
                .build();
        FaceBioAssayView view = new FaceBioAssayView(activity);
        view.initialize(config).startChecking();
        view.startFaceCheck();

        // head straight, turned left, straight; then eyes open, closed, open
        feed(240, true);
        feed(120, true);
        feed(240, true);
        feed(240, true);
        feed(240, false);
        feed(240, true);
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms for up to 5 seconds, because the result callback can come after the
        // last frame has been fed.
        while (!events.toString().contains("result") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        view.stop();
        assertEquals("[start 1, complete 1, start 2, complete 2, result 1001]", events.toString());
    }

    /** One camera frame: a textured face whose centre is at portrait x faceX, eyes open or shut. */
    private void feed(int faceX, boolean eyesOpen) throws InterruptedException {
        // 640x480 NV21 is 460800 bytes: 307200 of luma followed by 153600 of chroma. Only luma is
        // drawn, and the whole buffer starts at a flat 80 as background.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 80);
        // The face is a 160x200 box in portrait coordinates, x from faceX-80 to faceX+79 and y
        // from 220 to 419. For faceX 240 that spans x 160 to 399 of the 480-wide portrait frame.
        for (int py = 220; py < 420; py++) {
            for (int px = faceX - 80; px < faceX + 80; px++) {
                // Luma ranges over 170 to 229 by position, giving the box texture; for example px
                // 160, py 220 gives 170 + 3980 % 60 = 190.
                int luma = 170 + (px * 7 + py * 13) % 60;
                // Each eye is a 9x10 patch of luma 20 on rows 285 to 294, centred 35 pixels either
                // side of faceX. With the eyes shut, those pixels keep the face texture instead.
                boolean eye = eyesOpen && py >= 285 && py < 295 && (Math.abs(px - (faceX - 35)) < 5 || Math.abs(px - (faceX + 35)) < 5);
                put(nv21, px, py, eye ? 20 : luma);
            }
        }
        // No camera is involved: the frame goes straight to the preview singleton, and the 150 ms
        // pause gives the checker time to take it before the next one.
        CameraPreview.Companion.getInstance().onPreviewFrame(nv21, null);
        Thread.sleep(150);
    }

    /** Sets portrait pixel (px, py) of a landscape frame that the preview turns by 270 degrees. */
    private static void put(byte[] nv21, int px, int py, int luma) {
        // Portrait (px, py) lands at landscape row px, column W-1-py; for example portrait (0, 0)
        // is index 639, the end of the first landscape row. px must stay below 480 and py below
        // 640.
        nv21[px * W + (W - 1 - py)] = (byte) luma;
    }

    /**
     * Warnings are not recorded, so they cannot disturb the expected sequence.
     */
    private class Recorder implements CaptureListener {
        public void onStepStart(int action) { events.add("start " + action); }
        public void onStepComplete(int action) { events.add("complete " + action); }
        public void onResult(FaceResult model) { events.add("result " + model.getCode()); }
        public void onWarning(FaceResult model) { }
        public void onError(int code, String err) { events.add("error " + code); }
    }
}
