/*
 * Opens the liveness page with a one-step motion config and a registered front camera, and listens
 * on MessageCenter for message 16900. The test calls onStepStart for motion type 3 and checks the
 * prompt text. It then presses back and checks that the captured JSON carries errorNo "2" and that
 * the page is finishing. The handler is removed in a finally block, so a failed assertion does not
 * leave it registered on the shared MessageCenter for later tests.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.MotionConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import message.bus.core.base.handler.center.MessageCenter;
import message.bus.core.base.handler.center.MessageHandler;

/** Liveness: a step shows its prompt, and leaving the page hands back errorNo "2" (result 16900). */
@RunWith(RobolectricTestRunner.class)
public class LiveDetectionActivityTest {

    /**
     * A device process always has a default uncaught-exception handler; BaseActivity reads it.
     * A device has a front camera, which the liveness page opens.
     */
    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        // Registering camera 0 as front-facing with orientation 270 gives the page a front camera
        // to find; without it the shadow lists no camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void stepPromptThenLeavingHandsBackCancel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting CAMERA up front means any permission check on the page sees it as already held.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MotionConfig config = new MotionConfig();
        // The motionTip is empty, so the prompt 请张嘴 asserted below must come from the page rather
        // than from the config.
        config.setMotionArray(new JSONArray("[{\"motionType\":3,\"motionTip\":\"\"}]"));
        LiveDetectionActivity acti = Robolectric.buildActivity(LiveDetectionActivity.class,
                LiveDetectionActivity.createIntent(app, config)).setup().get();

        // A one-element array lets the anonymous handler hand back the message object, because a
        // captured local must be effectively final.
        final JSONObject[] got = new JSONObject[1];
        MessageHandler handler = new MessageHandler() {
            @Override
            public void handleMessage(int msgid, int arg1, int arg2, Object obj) {
                got[0] = (JSONObject) obj;
            }
        };
        handler.addFilterMessage(16900);
        MessageCenter.getInstance().addListener(handler);
        try {
            acti.onStepStart(3);
            // Runs anything the page posted to the main looper before the prompt is read; the same
            // idling after onBackPressed lets the result message arrive.
            ShadowLooper.idleMainLooper();
            assertEquals("请张嘴",
                    ((TextView) acti.findViewById(R.id.kaihu_live_detection_tip)).getText().toString());

            acti.onBackPressed();
            ShadowLooper.idleMainLooper();
        } finally {
            MessageCenter.getInstance().removeListener(handler);
        }
        // If no 16900 message arrived, got[0] is null and this line fails with a
        // NullPointerException instead of an assertion error.
        assertEquals("2", got[0].getString("errorNo"));
        assertTrue(acti.isFinishing());
    }
}
