/*
 * Parses a RoomInfo from JSON, starts ZegoActivity from it through createIntent with camera and
 * microphone granted, and checks whether the page stays open after setup. When it finishes, the
 * test reads the errorNo it leaves in its result intent.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.evtanix.plat.kaihu.model.RoomInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Zego witness: a complete room info logs in and publishes; a missing sign ends with errorNo 2. */
@RunWith(RobolectricTestRunner.class)
public class ZegoActivityTest {

    private ZegoActivity start(String json) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RoomInfo info = new RoomInfo();
        info.parseJson(new JSONObject(json));
        ZegoActivity acti = Robolectric.buildActivity(ZegoActivity.class, ZegoActivity.createIntent(app, info)).setup().get();
        // Without this idle, work the screen posts during setup would not yet have run when the
        // assertions read its state.
        ShadowLooper.idleMainLooper();
        return acti;
    }

    @Test
    public void loginAndPublishKeepPageOpen() throws Exception {
        // All six fields are present, and signData is not empty.
        ZegoActivity acti = start("{\"appId\":\"1001\",\"signData\":\"s1\",\"roomId\":\"r1\",\"streamID\":\"st1\",\"userId\":\"u\",\"token\":\"t\"}");
        assertFalse(acti.isFinishing());
    }

    @Test
    public void initFailureEndsWithErrorTwo() throws Exception {
        // Only signData is empty, and userId and token are absent; the page is expected to finish
        // during setup.
        ZegoActivity acti = start("{\"appId\":\"1001\",\"signData\":\"\",\"roomId\":\"r1\",\"streamID\":\"st1\"}");
        assertTrue(acti.isFinishing());
        // errorNo is carried as the string "2", so it is read with getStringExtra.
        assertEquals("2", shadowOf(acti).getResultIntent().getStringExtra("errorNo"));
    }
}
