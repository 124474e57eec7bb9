/*
 * Reproduces leaving the capture screen with the Home button and coming back. The camera activity
 * is moved through pause, stop, restart, start and resume while the fake surface is destroyed and
 * recreated around it. Afterwards the screen must still be open and the camera previewing.
 * Robolectric's fake surface holder does not call its callbacks itself, so the test calls them by
 * hand at the points a real surface would.
 */
package com.jalvirex.mobile.account_pa.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solvator.app.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class HolderCallbackTest {

    @Test
    public void previewStartsAgainWhenTheUserComesBackToTheCaptureScreen() {
        // Registers camera 0 so the activity can open a camera under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("imageType", "4");
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity activity = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.arc_hf_video_view)).getFakeSurfaceHolder();
        // The first callback registered on the holder is the one the activity added.
        SurfaceHolder.Callback callback = holder.getCallbacks().iterator().next();
        callback.surfaceCreated(holder);

        // Home button: the surface goes away while the screen is stopped, and comes back on return.
        controller.pause().stop();
        // Called after stop, as a real surface is torn down once the screen is no longer visible.
        callback.surfaceDestroyed(holder);
        controller.restart().start().resume();
        // Recreated only after resume completes, matching the order a returning user produces.
        callback.surfaceCreated(holder);

        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(activity.camera).isPreviewing());
    }
}
