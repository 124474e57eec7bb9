package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * DW video page: asks for the video service, shows and reports its queue position, then joins the
 * agent's room on the video engine; a lost connection is reported ("4") and told, and OK closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class DWVideoActivityTest {

    /** A device process always has a default uncaught-exception handler; BaseActivity reads it. */
    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        KaihuServer.startAndPoint().reset();
    }

    @Test
    public void queueThenVideoSession() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        DWVideoActivity acti = Robolectric.buildActivity(DWVideoActivity.class).setup().get();
        for (int i = 0; i < 250 && !server.getRequests().contains("videoResult"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();

        assertEquals("2", server.getField("wait_num")); // the first position the queue gave
        assertEquals("4", server.getField("code")); // no video server for the engine here
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(acti.getString(R.string.video_intercept),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(acti.isFinishing());
    }
}
