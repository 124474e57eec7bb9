/*
 * Opens the queue-and-video witness screen from VideoParams with videoType 3 and feeds it AnyChat
 * events by hand. An object event, sent after a value is stored in the SDK, updates the waiting
 * prompt. A video-call event then swaps the waiting layout for the video layout. The screen's
 * state is read only from its views.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.VideoParams;
import com.soltetra.anychat.AnyChatCoreSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Queue witness: the queue's length event shows the user's place; the agent's call opens the video. */
@RunWith(RobolectricTestRunner.class)
public class WaitingAndVideoActiTest {

    @Test
    public void queueEventsShowPlaceThenVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoParams params = new VideoParams();
        params.loadFromJson(new JSONObject("{\"anychatIp\":\"127.0.0.1\",\"anychatPort\":\"8906\",\"loginName\":\"u1\","
                + "\"videoType\":3,\"isWebVideo\":true}"));
        WaitingAndVideoActi acti = Robolectric.buildActivity(WaitingAndVideoActi.class,
                WaitingAndVideoActi.createIntent(app, params)).setup().get();
        ShadowLooper.idleMainLooper();

        // Stores 2 in the SDK under the object the next event names; the prompt is then expected
        // to read place 3, one past the stored value.
        AnyChatCoreSDK.ObjectSetIntValue(5, 9, 502, 2);
        acti.OnAnyChatObjectEvent(5, 9, 501, 0, 0, 0, 0, "");
        assertEquals(acti.getString(R.string.kaihu_text_waiting_notice, 3),
                ((TextView) acti.findViewById(R.id.tv_wait_prompt)).getText().toString());

        acti.OnAnyChatVideoCallEvent(3, 5, 0, 0, 21, "");
        // Checked through getVisibility rather than isShown, so the outcome does not depend on the
        // parent views.
        assertEquals(View.VISIBLE, acti.findViewById(R.id.rl_video).getVisibility());
        assertEquals(View.GONE, acti.findViewById(R.id.rl_waiting).getVisibility());
    }
}
