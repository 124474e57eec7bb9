/*
 * Follows a client from the pre-video page into the witness queue and on to the video call. A full
 * broker record is stored, camera and microphone are granted and an active Wi-Fi network is
 * reported. Clicking start on VideoBeforeActi must launch VideoWaitingActi. The queue page is
 * built from that intent; its camera image must become a running AnimationDrawable, and the queue
 * must then start VideoActi on its own. The broker record is cleared after each test.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.khstep.VideoActi;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Video witness queue on the new video layout: "start" queues the client, the queue shows its
 * loading animation while it counts down, and the agent's room opens the witness.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWaitingActiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetBroker() {
        QsManager.clearQs(app);
    }

    @Test
    public void queueAnimatesUntilTheAgentAnswers() throws Exception {
        // Resets the shared server so state left by other tests does not change the queue's
        // answers.
        KaihuServer.startAndPoint().reset();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Gives the connectivity service a connected, available Wi-Fi network as the active one,
        // so a network query from the pages finds a connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Qs qs = new Qs(); // a broker's full record: the new interface
        // Uses initizlize with an id and a name, where the other broker setups in these tests use
        // initizlizeLite.
        qs.initizlize(new JSONObject().put("broker_id", "1").put("broker_name", "示例证券"));
        DeviceUtil.getInstance().saveQs(app, qs);
        VideoBeforeActi before = Robolectric.buildActivity(VideoBeforeActi.class).setup().get();

        before.findViewById(R.id.btn_start).performClick();
        PhoneVerificationActiTest.waitFor(() -> shadowOf(before).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent that peekNextStartedActivity only looked at.
        Intent queue = shadowOf(before).getNextStartedActivity();
        assertEquals(VideoWaitingActi.class.getName(), queue.getComponent().getClassName());
        // The queue page is built from the same intent the start button sent, so its extras carry
        // over.
        VideoWaitingActi waiting = Robolectric.buildActivity(VideoWaitingActi.class, queue).setup().get();
        ImageView camera = waiting.findViewById(R.id.iv_camera);
        // The drawable is set after the page starts, so the test polls for it before checking that
        // it runs.
        PhoneVerificationActiTest.waitFor(() -> camera.getDrawable() instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) camera.getDrawable()).isRunning());
        // No click is made here; the queue page has to open the video call by itself.
        PhoneVerificationActiTest.waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null);
        assertEquals(VideoActi.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
    }
}
