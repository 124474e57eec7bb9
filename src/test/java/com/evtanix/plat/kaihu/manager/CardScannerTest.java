/*
 * Drives CardScanner in two ways. The first test writes a 64x40 PNG to the cache directory, passes
 * its file URI in an Intent to startScanFromIntent, and waits up to 10 s, idling the main looper
 * every 20 ms, for ScanListener.onCardDetected. The second starts a scan, builds the
 * CaptureActivity from the intent that startScan started, hands its preview surface to
 * surfaceCreated so the shadow camera opens, taps, and checks that the screen stays open until
 * Back.
 */
package com.evtanix.plat.kaihu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import dalravex.cardrec.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import dalravex.exocrengine.EXIDCardResult;

@RunWith(RobolectricTestRunner.class)
public class CardScannerTest {

    @Test
    public void pickedPictureComesBackWithTheEngineResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality 100; the 64x40 size is what the assertions later find on
            // cardImage and pageImage.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Index 0 holds the success flag and 1 the result; the wait ends on the result, because
        // success can be false.
        final Object[] outcome = new Object[2];
        CardScanner.getInstance().startScanFromIntent(context, true, false,
                new Intent().setData(Uri.fromFile(file)), new CardScanner.ScanListener() {
                    @Override
                    public void onCardDetected(boolean success, EXIDCardResult result) {
                        outcome[0] = success;
                        outcome[1] = result;
                    }

                    @Override
                    public void onCameraDenied() {
                    }
                }, 10);

        long end = System.currentTimeMillis() + 10000;
        while (outcome[1] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        EXIDCardResult result = (EXIDCardResult) outcome[1];
        assertNotNull(result);
        // The stand-in engine reads no fields, so no side: not the front that was asked for.
        assertFalse((Boolean) outcome[0]);
        assertEquals(0, result.type);
        // cardImage keeps the picked picture's width 64, and pageImage below its height 40.
        assertEquals(64, result.cardImage.getWidth());
        // The engine's card result carries the picture (a failed recognition would leave it null).
        assertNotNull(result.pageImage);
        assertEquals(40, result.pageImage.getHeight());
    }

    @Test
    public void scanScreenOpensTheCameraAndBackEndsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // startScan only records a started intent; Robolectric launches no activity, so the test
        // takes the intent and builds CaptureActivity itself.
        CardScanner.getInstance().startScan(context, false, null, false, null, 10);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, started).setup();
        CaptureActivity activity = controller.get();
        // The preview view is looked up by resource name through getIdentifier.
        SurfaceView surface = activity.findViewById(context.getResources()
                .getIdentifier("native_IDpreview_view", "id", context.getPackageName()));
        // Called by hand to run the camera start that the surface callback would trigger; camera
        // id 0 is then the last opened.
        activity.surfaceCreated(surface.getHolder());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // A tap takes a picture; the camera hands back no image, so the scan goes on.
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 500f, 0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Completes the lifecycle so the activity is torn down before the next test.
        controller.pause().stop().destroy();
    }
}
