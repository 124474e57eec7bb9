/*
 * Checks two paths of the album upload screen. In the first, a picked JPEG goes through
 * onActivityResult, the OK button appears, and its tap posts uploadImage with the user id, file
 * type and base64 data from the extras. In the second, the upload URL points at a closed port.
 * Connectivity is dropped just before OK is tapped, so the screen finishes, and the later failure
 * must leave no alert dialog showing.
 */
package com.jalvirex.mobile.account_pa.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.evtanix.plat.kaihu.server.KaihuServer;
import com.jalvirex.mobile.account_pa.views.KHWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AdvancedImageUploadAlbumActivityTest {

    @Test
    public void pickedPictureIsPosted() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        // A real 40 by 30 JPEG, so the picture can be decoded and encoded to base64 for the post.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        // img_type "1" and user_id "u7" reappear on the server as flist[0].fileType and userId,
        // and url sends the upload to the local server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancedImageUploadAlbumActivity.class)
                .putExtra("CAMERA_TYPE", 8437761).putExtra("img_type", "1").putExtra("user_id", "u7")
                .putExtra("url", server.getBaseUrl() + "oas/upload/jykh").putExtra("CK_Key", "ck");
        AdvancedImageUploadAlbumActivity activity =
                Robolectric.buildActivity(AdvancedImageUploadAlbumActivity.class, intent).setup().get();
        AdvancedImageUploadAlbumActivity.mKhWebView = new KHWebView(activity);
        // The picture is handed back as an album result with request code 2.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The OK button is created only after the picture has been processed, so it is polled for,
        // up to 200 times at 25 ms.
        for (int i = 0; i < 200 && activity.findViewById(AdvancedImageUploadAlbumActivity.OK_BUTTON_ID) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(AdvancedImageUploadAlbumActivity.OK_BUTTON_ID).performClick();
        for (int i = 0; i < 200 && !server.getRequests().contains("uploadImage"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.getRequests().contains("uploadImage"));
        assertEquals("u7", server.getField("userId"));
        assertEquals("1", server.getField("flist[0].fileType"));
        // Checks that the picture bytes were sent, without comparing their encoding.
        assertFalse(server.getField("flist[0].base64Data").isEmpty());
    }

    @Test
    public void uploadFailingAfterTheLostConnectionClosedTheScreenShowsNoDialog() throws Exception {
        // Binding and closing a socket yields a local port with nothing listening, so the upload
        // later fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancedImageUploadAlbumActivity.class)
                .putExtra("CAMERA_TYPE", 8437761).putExtra("img_type", "1").putExtra("user_id", "u7")
                .putExtra("url", "http://127.0.0.1:" + closed.getLocalPort() + "/oas/upload/jykh");
        AdvancedImageUploadAlbumActivity activity =
                Robolectric.buildActivity(AdvancedImageUploadAlbumActivity.class, intent).setup().get();
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        for (int i = 0; i < 200 && activity.findViewById(AdvancedImageUploadAlbumActivity.OK_BUTTON_ID) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The connection drops as the upload starts: the screen closes, then the upload fails.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // With no active network and a CONNECTIVITY_ACTION broadcast, the screen's connectivity
        // handling sees the connection gone.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        activity.findViewById(AdvancedImageUploadAlbumActivity.OK_BUTTON_ID).performClick();
        // A fixed wait of about one second, with no exit condition, since the test must give the
        // failed upload time to report after the screen has closed.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
