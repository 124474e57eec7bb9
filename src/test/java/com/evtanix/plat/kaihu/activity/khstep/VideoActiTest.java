/*
 * Starts the AnyChat witness screen from VideoParams parsed out of JSON, through
 * VideoActi.createIntent, with camera and microphone already granted. It then calls the screen's
 * AnyChat callbacks directly on the test thread and reads the result the screen leaves for its
 * caller. One test sends the agent's text and checks the result code and the videoResult extra.
 * The other reports the remote user in a room event and checks the anychatRsp extra.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evtanix.plat.kaihu.model.VideoParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The AnyChat witness: the agent's "verified" ends the page with videoResult 1 for the web caller. */
@RunWith(RobolectricTestRunner.class)
public class VideoActiTest {

    @Test
    public void verifiedMessageFinishesWithPassedResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup, so the screen is created with camera and microphone access already
        // given.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoParams params = new VideoParams();
        params.loadFromJson(new JSONObject("{\"anychatIp\":\"127.0.0.1\",\"anychatPort\":\"8906\",\"loginName\":\"u1\","
                + "\"roomId\":7,\"isWebVideo\":true}"));
        Intent intent = VideoActi.createIntent(app, params);
        VideoActi acti = Robolectric.buildActivity(VideoActi.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // Invoked directly, as the SDK would invoke it, with the text the screen takes as the
        // agent's pass.
        acti.OnAnyChatTextMessage(1, 0, false, "verified");

        assertEquals(Activity.RESULT_OK, shadowOf(acti).getResultCode());
        // The default of 0 makes a missing extra fail the assertion instead of passing it.
        assertEquals(1, shadowOf(acti).getResultIntent().getIntExtra("videoResult", 0));
        assertTrue(acti.isFinishing());
    }

    @Test
    public void agentLeavingRecordsConnectionLoss() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoParams params = new VideoParams();
        params.loadFromJson(new JSONObject("{\"anychatIp\":\"127.0.0.1\",\"anychatPort\":\"8906\",\"remoteId\":5,"
                + "\"isWebVideo\":true,\"showTips\":\"0\"}"));
        VideoActi acti = Robolectric.buildActivity(VideoActi.class, VideoActi.createIntent(app, params)).setup().get();

        // User 5 is the remoteId given in the params above, reported with the flag false.
        acti.OnAnyChatUserAtRoomMessage(5, false);

        assertEquals("ths:10003", shadowOf(acti).getResultIntent().getStringExtra("anychatRsp"));
        assertTrue(acti.isFinishing());
    }
}
