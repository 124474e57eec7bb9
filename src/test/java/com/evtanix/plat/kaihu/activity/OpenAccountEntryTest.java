/*
 * Walks the account-opening entry from MainActi to the broker list and then to each broker's H5
 * page. The test builds each Robolectric activity by hand from the intent the previous screen
 * started. The local KaihuServer supplies the brokers. For each of the two expected rows, the test
 * checks the broker name and taps open. It checks that the started H5KaihuBrowserActi carries the
 * server's per-broker URL and loads it. It then builds VideoActi and searches its text for a
 * greeting with that broker's name. forgetBroker runs both before and after the test.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.khstep.VideoActi;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.VideoParams;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.support.ActivityStackManager;
import com.evtanix.plat.kaihu.support.QsMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The program's entry: the home shell loads the brokers and opens the broker list; "立即开户" on
 * each broker opens its account-opening page (H5KaihuBrowserActi on the page the server serves
 * for it), and the page's video witness greets the client in that broker's name.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountEntryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** No broker is chosen or loaded, and no screen is open, before and after. */
    @Before
    @After
    public void forgetBroker() throws Exception {
        // Both broker stores and both KaihuManager classes are reset, because the greeting checked
        // below must name the broker the current tap chose.
        QsMgr.clearQs(app);
        QsManager.clearQs(app);
        com.evtanix.plat.kaihu.manager.KaihuManager.release();
        com.evtanix.plat.kaihu.support.KaihuManager.release();
        ActivityStackManager.release();
    }

    @Test
    public void openAccountOpensEachBrokersPage() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        // MainActi is only set up and never held; what it did is learned from the next intent
        // started on the application.
        Robolectric.buildActivity(MainActi.class).setup();
        Intent next = waitForStart();
        assertEquals(KaihuListActi.class.getName(), next.getComponent().getClassName());
        KaihuListActi listActi = Robolectric.buildActivity(KaihuListActi.class, next).setup().get();
        ListView list = (ListView) listActi.findViewById(R.id.list_view);
        // Polls up to 100 times, idling 100 ms of main-looper time and sleeping 50 ms each round,
        // until the list has laid out both rows loaded from the server.
        for (int i = 0; i < 100 && list.getChildCount() < 2; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Each pair is a broker id and a display name. The id forms the page URL, so 339 gives
        // base + kh/339/index.html, and the name must appear in both the row and the greeting.
        String[][] brokers = {{"339", "示例证券"}, {"59", "样本证券"}};
        for (int i = 0; i < brokers.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(brokers[i][1], ((TextView) row.findViewById(R.id.qs_name)).getText().toString());
            row.findViewById(R.id.open_btn).performClick();

            Intent page = waitForStart();
            assertEquals(H5KaihuBrowserActi.class.getName(), page.getComponent().getClassName());
            assertEquals(server.getBaseUrl() + "kh/" + brokers[i][0] + "/index.html", page.getStringExtra("url"));
            Activity h5 = Robolectric.buildActivity(H5KaihuBrowserActi.class, page).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(page.getStringExtra("url"),
                    shadowOf(BrowserActivityTest.findWebView(h5.findViewById(R.id.expand_webview))).getLastLoadedUrl());
            h5.finish();

            // The greeting must name the broker whose row was tapped, so the witness page reads
            // the broker that the tap made current.
            String greeting = texts(witness());
            assertTrue(greeting, greeting.contains("您好，欢迎在" + brokers[i][1] + "开户，视频见证即将开始"));
        }
    }

    /** The video witness the page's bridge starts (VideoWitness), with the agent's room. */
    private Activity witness() throws Exception {
        // Camera and audio are granted so the video page sees both permissions as already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoParams params = new VideoParams();
        params.loadFromJson(new JSONObject("{\"anychatIp\":\"127.0.0.1\",\"anychatPort\":\"8906\",\"loginName\":\"u1\","
                + "\"roomId\":7,\"isWebVideo\":true}"));
        Activity acti = Robolectric.buildActivity(VideoActi.class, VideoActi.createIntent(app, params)).setup().get();
        ShadowLooper.idleMainLooper();
        return acti;
    }

    /**
     * Returns the next intent started on the application, or null if none arrives within 100
     * rounds of 100 ms idle plus a 50 ms sleep. Each call consumes the intent it returns, so
     * successive calls see successive starts.
     */
    private Intent waitForStart() throws Exception {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Flattens the activity's whole view tree into one string, one TextView per line, so the
     * greeting is found wherever the layout puts it.
     */
    private static String texts(Activity acti) {
        StringBuilder out = new StringBuilder();
        collect(acti.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Depth-first: a view's own text comes before its children's. Buttons and edit fields are
     * TextViews too, so their text is included.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
