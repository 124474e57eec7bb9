/*
 * Walks the liveness flow across three activities, building each one from the intent the previous
 * one started. The start button asks for a photo result, and a JPEG written to the photo's target
 * file is returned as RESULT_OK. The check screen is then fed preview frames, and the result
 * screen's upload is read back from the local server. The server is started before anything else
 * and reset before the result screen, so its recorded fields come only from that upload.
 */
package com.dalvavex.szt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Selfie, then the liveness check on the front camera's frames, then the result screen and the
 * upload of the check's photo.
 */
@RunWith(RobolectricTestRunner.class)
public class LivingBerforActiTest {

    @Test
    public void selfieThenCameraFramesOpenTheSuccessResultWhichUploadsTheCheckPhoto() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera as id 0, so a front camera is reported and
        // Camera.open(0) below returns one.
        ShadowCamera.addCameraInfo(0, front);

        LivingBerforActi before = Robolectric.buildActivity(LivingBerforActi.class).setup().get();
        before.findViewById(R.id.btn_start).performClick();
        ShadowActivity.IntentForResult take = shadowOf(before).getNextStartedActivityForResult();
        assertEquals(102, take.requestCode);
        // The capture intent's data URI names the file the photo must appear in; a blank 480x640
        // JPEG at quality 90 is written there, as the camera app would, before the result is
        // delivered.
        try (OutputStream out = new FileOutputStream(take.intent.getData().getPath())) {
            Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(before).receiveResult(take.intent, Activity.RESULT_OK, null);
        Intent authIntent = shadowOf(before).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), authIntent.getComponent().getClassName());

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, authIntent).setup().get();
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 buffer size is a full luma plane plus half of that again for chroma; for example
        // 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // surfaceCreated is called directly with no holder because there is no real surface;
        // frames are then fed by hand through onPreviewFrame.
        auth.surfaceCreated(null);
        // Three identical blank frames are what this flow needs before the check starts the result
        // screen with isSucc true, as asserted below.
        for (int i = 0; i < 3; i++) {
            auth.onPreviewFrame(frame, camera);
        }
        Intent result = shadowOf(auth).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isSucc", false));

        // The result screen uploads the check's best photo as picture 80, then moves on.
        server.reset();
        ResultActivity done = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // Polls up to 500 times at 10 ms each, about 5 seconds, idling the main looper every time
        // so that work posted back from the real-time upload can run and the screen can finish.
        for (int i = 0; i < 500 && !done.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.isFinishing());
        assertEquals("80", server.getField("image_no"));
        String image = server.getField("upload_image");
        // The part of upload_image after its first colon must parse as a positive integer; on
        // failure the assertion message shows the raw value.
        assertTrue(image, Integer.parseInt(image.substring(image.indexOf(':') + 1)) > 0);
    }
}
