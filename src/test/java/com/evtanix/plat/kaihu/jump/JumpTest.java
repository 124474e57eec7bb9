/*
 * Covers Jump.fromUrl, which turns either a plain URL or a list of key=value pairs into a Jump
 * subclass or null, and Jump.perform, which starts a screen from the given context and reports
 * onSuccess or onFailure through a JumpCallback. Each case reads the next started intent from the
 * shadow application to see which screen, if any, was opened. For every route the callback outcome
 * and the started screen must agree: success exactly when a screen class is expected.
 */
package com.evtanix.plat.kaihu.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.activity.H5KaihuBrowserActi;
import com.evtanix.plat.kaihu.activity.HistoryRecordActi;
import com.evtanix.plat.kaihu.activity.KaihuListActi;
import com.evtanix.plat.kaihu.activity.QsDetailActi;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.ActivityStackManager;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class JumpTest {

    @Test
    public void bareUrlOpensBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        Jump jump = Jump.fromUrl("https://kaihu.example/guide");
        assertTrue(jump instanceof BrowserJump);
        assertEquals("https://kaihu.example/guide", ((BrowserJump) jump).getUrl());
        // One-element array so the anonymous callback can set a flag the test reads afterwards.
        final boolean[] ok = new boolean[1];
        jump.perform(app, new JumpCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        // onSuccess already ran during perform itself; no looper idling is needed before this
        // check.
        assertTrue(ok[0]);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void caretPairsPickTheRoute() {
        assertTrue(Jump.fromUrl("action=ymtz^webid=PageQsDetail^QsID=12") instanceof QsDetailJump);
        // Pairs joined by & parse as well; with action jumpThs a TabJump comes back.
        assertTrue(Jump.fromUrl("action=jumpThs&webid=home") instanceof TabJump);
        // Action other with webid 2804 gives null, while ymtz with webid 2804 below gives the
        // browser route, so the action decides whether any route is taken.
        assertNull(Jump.fromUrl("action=other^webid=2804"));
    }

    /**
     * Each route of dispatch opens its screen; the tab routes and the award route have no screen
     * in this program (MainActi has no tabs, the award button does nothing) and report failure.
     */
    @Test
    public void eachRouteOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityStackManager.release(); // the broker page starts from the top screen: none left by other tests
        BrokerInfo qs = new BrokerInfo();
        // Broker 339 with an H5 URL and colour, set as every jump's extra so routes that need a
        // broker have one.
        qs.parseJson(new JSONObject("{\"broker_id\":\"339\",\"kh_h5\":{\"h5_url\":\"http://localhost/kh\",\"h5_color\":\"#ffffff\"}}"));
        Object[][] routes = {
                {"action=ymtz^webid=PageQsDetail^QsID=339^Tab=Award", QsDetailActi.class},
                {"action=ymtz^webid=2804^url=http://localhost/a", BrowserActivity.class},
                {"action=ymtz^webid=PagePhoneVerification^QsID=339", H5KaihuBrowserActi.class},
                {"action=ymtz^webid=PageKaihuProgress", HistoryRecordActi.class},
                {"action=ymtz^webid=PageKaihuList", KaihuListActi.class},
                {"action=ymtz^webid=TabHandPick", null},
                {"action=ymtz^webid=TabKaihu", null},
                {"action=ymtz^webid=TabService", null},
                {"action=ymtz^webid=TabAccount", null},
                {"action=ymtz^webid=PageKaihuAward", null},
        };
        for (Object[] route : routes) {
            Jump jump = Jump.fromUrl((String) route[0]);
            jump.setExtra(qs);
            final boolean[] ok = new boolean[1];
            jump.perform(app, new JumpCallback() {
                @Override
                public void onSuccess() {
                    ok[0] = true;
                }

                @Override
                public void onFailure() {
                }
            });
            // getNextStartedActivity also removes the intent, so each pass sees only what its own
            // route started, and null when it started nothing.
            Intent started = Shadows.shadowOf(app).getNextStartedActivity();
            // The route string is the assertion message, naming the row that failed.
            assertEquals((String) route[0], route[1] != null, ok[0]);
            assertEquals((String) route[0], route[1] == null ? null : ((Class<?>) route[1]).getName(),
                    started == null ? null : started.getComponent().getClassName());
        }
    }
}
