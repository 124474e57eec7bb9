/*
 * Delays page setup until the display rotation matches the requested orientation. Landscape maps
 * to ROTATION_90; portrait and any other value map to ROTATION_0. If the display already matches
 * in onInitContent, initRecordPage runs at once; otherwise a layout listener waits for the
 * rotation, then runs initRecordPage followed by onCameraResumed. cameraReady guards both paths so
 * setup runs once, and onResume calls onCameraResumed only after setup. Subclasses supply the two
 * abstract methods.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;

import com.evtanix.plat.kaihu.activity.BaseActivity;

public abstract class BaseCameraActivity extends BaseActivity {

    private boolean cameraReady;

    private int targetRotation;

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraReady = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (cameraReady) {
            onCameraResumed();
        }
    }

    @Override
    public final void onInitContent(final Bundle savedInstanceState) {
        super.onInitContent(savedInstanceState);

        switch (getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                targetRotation = Surface.ROTATION_0;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                targetRotation = Surface.ROTATION_90;
                break;
            default:
                targetRotation = Surface.ROTATION_0;
                break;
        }

        if (getWindowManager().getDefaultDisplay().getRotation() == targetRotation) {
            cameraReady = true;
            initRecordPage(savedInstanceState);
        } else {
            // wait until the display has rotated to the requested orientation
            getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight,
                    int oldBottom) {
                    // The listener is never removed, so it keeps firing on every layout. The
                    // !cameraReady check limits setup to the first matching layout.
                    // onCameraResumed is called here because the earlier onResume skipped it while
                    // not ready.
                    if (!cameraReady && getWindowManager().getDefaultDisplay().getRotation() == targetRotation) {
                        initRecordPage(savedInstanceState);
                        onCameraResumed();
                        cameraReady = true;
                    }
                }
            });
        }
    }

    public abstract void onCameraResumed();

    public abstract void initRecordPage(Bundle savedInstanceState);
}
