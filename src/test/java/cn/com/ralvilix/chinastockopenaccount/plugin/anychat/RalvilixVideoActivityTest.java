/*
 * Drives the video activity through one whole session on the shared AnyChat SDK singleton. The SDK
 * is initialised, connected and logged in before the activity is built. The end-session button and
 * its dialog's positive button then close the session, and the activity is destroyed. Afterwards
 * the same SDK instance is called directly to show that the room was left and that the screen no
 * longer reacts to a room entry.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.anychat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.soltetra.anychat.AnyChatCoreSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.ralvilix.chinastockopenaccount.R;

@RunWith(RobolectricTestRunner.class)
public class RalvilixVideoActivityTest {

    @Test
    public void endingTheSessionLeavesTheRoomAndDetachesTheScreen() {
        AnyChatCoreSDK sdk = AnyChatCoreSDK.getInstance(null);
        sdk.InitSDK(35, 0);
        sdk.Connect("127.0.0.1", 8906);
        sdk.Login("u1", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RalvilixVideoActivity.class)
                .putExtra("dwTargetUserId", 2).putExtra("roomId", 7);
        ActivityController<RalvilixVideoActivity> video = Robolectric.buildActivity(RalvilixVideoActivity.class, intent).setup();
        // Runs whatever the activity queued on the main looper during setup, before the end button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        video.get().findViewById(R.id.btn_endsession).performClick();
        // The end button only opens a dialog; the click on the dialog's positive button is what
        // ends the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        video.pause().stop().destroy();

        // recording is refused outside a room; a later room entry no longer opens the camera
        assertEquals(205, sdk.StreamRecordCtrlEx(-1, 1, 0, 0, ""));
        sdk.EnterRoom(8, "");
        // Lets any callback queued by the room entry run before the camera state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sdk.GetCameraState(-1));
        sdk.Release();
    }
}
