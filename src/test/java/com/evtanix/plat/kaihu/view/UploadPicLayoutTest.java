/*
 * Drives the front ID-card slot of the upload screen through a full camera round trip against the
 * local KaihuServer. A click opens PhotoChooseDialog, and the camera button starts
 * TakePhotoActivity for a result. A real JPEG is then fed back through onActivityResult. The test
 * polls the main looper until UploadPicLayout reports an image, and checks what the server
 * recorded.
 */
package com.evtanix.plat.kaihu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.TakePhotoActivity;
import com.evtanix.plat.kaihu.activity.UploadImgActivity;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * ID-card front slot: its button (上传正面) offers camera (拍照) or album (从相册选择), the camera
 * is started for the slot's request code; the photo taken is shown, uploaded with the progress
 * overlay, and marked done when the server has it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPicLayoutTest {

    @Test
    public void photoTakenIsShownUploadedAndMarkedDone() throws Exception {
        // The server is reset before the activity is built, so the field read at the end comes
        // from this upload.
        KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        UploadImgActivity acti = Robolectric.buildActivity(UploadImgActivity.class).setup().get();
        // Runs tasks posted during setup before the slot's views are looked up.
        ShadowLooper.idleMainLooper();
        View front = acti.findViewById(R.id.layout_add_pois_photo);
        UploadPicLayout pic = front.findViewById(R.id.view_pois);

        TextView button = front.findViewById(R.id.clb_pois);
        assertEquals("上传正面", button.getText().toString());
        button.performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose instanceof PhotoChooseDialog);
        assertEquals("拍照", ((TextView) choose.findViewById(R.id.btn_camera)).getText().toString());
        assertEquals("从相册选择", ((TextView) choose.findViewById(R.id.btn_album)).getText().toString());
        choose.findViewById(R.id.btn_camera).performClick();
        // Records the intent and request code of the camera start without running the camera
        // screen.
        ShadowActivity.IntentForResult camera = shadowOf(acti).getNextStartedActivityForResult();
        assertEquals(TakePhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The same code, 100, is handed back to onActivityResult below, so the result reaches this
        // slot.
        assertEquals(100, camera.requestCode);

        File photo = new File(acti.getCacheDir(), "front.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 64 by 40 JPEG is written, so decoding the returned file gives the ImageView a
            // drawable.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        acti.onActivityResult(100, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)).putExtra("is_take_photo", 10));
        assertNotNull(((ImageView) pic.findViewById(R.id.iv_pic)).getDrawable());
        // Checked right after the result and before any looper idle, while the upload is still in
        // flight.
        assertTrue(pic.isProgressing());
        assertTrue(((TextView) pic.findViewById(R.id.tv_result_tip)).getText().toString().startsWith("上传中"));

        // Polls up to 100 times at 50 ms, about 5 seconds. The looper is idled after each sleep so
        // callbacks posted from the upload thread run on the main thread.
        for (int i = 0; i < 100 && !pic.hasImage(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(pic.hasImage());
        // The value comes from the server's record of the posted form, not from the layout.
        assertEquals("6A", server.getField("ext_info"));
        assertFalse(pic.isProgressing());
        assertEquals(View.VISIBLE, pic.findViewById(R.id.iv_success).getVisibility());
    }
}
