/*
 * Registers bridges on a BrowserActivity's ExpandWebView through host, then calls them through the
 * WebView's shadow as a page would. Answers are read from the last evaluated JavaScript, from
 * started activities, from fields the local KaihuServer received, or from stats reports. Answers
 * sent from background threads are polled for up to about 5 seconds. tearDown clears the stored
 * client id, the server's record and the stats setup so that each test starts fresh.
 */
package com.evtanix.plat.kaihu.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.activity.BrowserActivityTest;
import com.evtanix.plat.kaihu.activity.TakePhotoActivity;
import com.evtanix.plat.kaihu.jsbridge.sidih5kh.ISdWebTask;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.jsbridge.sidih5kh.SdWebKhTask;
import com.evtanix.plat.kaihu.jsbridge.sidih5kh.model.AppMessage;
import com.evtanix.plat.kaihu.storage.ClientCache;
import com.evtanix.plat.kaihu.view.ExpandWebView;

import app.stat.StatManager;
import app.stat.server.StatsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The bridges no screen of this version registers ("GJ", the crash bridge, the message tasks of
 * sidih5kh), hosted on the browser's web view as a host page would: each answers the page.
 */
@RunWith(RobolectricTestRunner.class)
public class HostedBridgesTest {

    /**
     * Field initialisers run once per test instance, and Robolectric sets up a new application for
     * each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the crash test; closed in tearDown when present.
     */
    private StatsServer stats;

    @After
    public void tearDown() throws Exception {
        ClientCache.setClientId(app, null);
        KaihuServer.startAndPoint().reset();
        StatManager.destroy();
        System.clearProperty("kaihu.stats.url");
        if (stats != null) {
            stats.close();
        }
    }

    private BrowserActivity open(String page) {
        return Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.createIntent(app, "t", "http://localhost/kaihu/" + page)).setup().get();
    }

    /**
     * init runs before addJsInterface so the bridge already has its container when the page first
     * calls it; the same instance is returned for typed use.
     */
    private static <T extends BaseJs> T host(Activity acti, T bridge, String name) {
        ExpandWebView container = acti.findViewById(R.id.expand_webview);
        bridge.init(container);
        container.addJsInterface(bridge, name);
        return bridge;
    }

    @Test
    public void gjBridgeAnswersItsPage() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        BrowserActivity acti = open("gj.html");
        WebView web = BrowserActivityTest.findWebView(acti.findViewById(R.id.expand_webview));
        GJKaihuJs gj = host(acti, new GJKaihuJs(), "GJ");
        // This is the registered instance, the same object as gj; the page's calls go through it,
        // while gj is used to deliver activity results.
        GJKaihuJs page = (GJKaihuJs) shadowOf(web).getJavascriptInterface("GJ");

        // getIpAddress returns its answer directly as a JSON string, with the reqId echoed as
        // rspId.
        JSONObject ip = new JSONObject(page.getIpAddress("{reqId:'r1'}"));
        assertEquals("r1", ip.getString("rspId"));
        assertTrue(ip.toString(), ip.has("ipAddress"));
        assertTrue(new JSONObject(page.getMacAddress("{reqId:'r2'}")).has("macAddress"));
        // flags "1" + "1": the last set flag is step 1, Sendpic; the client id is kept and the
        // step goes to the server's log
        page.recordPreengagedId("{reqId:'r3',stepCode:'1',preengagedId:'p9'}");
        assertEquals("p9", ClientCache.getClientId(app));
        // The step log is sent on another thread, so this polls up to 100 times with 50 ms sleeps
        // until the server has a kaihu_log field.
        for (int i = 0; i < 100 && server.getField("kaihu_log") == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        String log = server.getField("kaihu_log");
        assertTrue(log, log.contains("\"client_id\":\"p9\"") && log.contains("\"step\":\"send_pic\""));

        page.loadUrlWithAppNav("{url:'http://localhost/kaihu/next.html'}");
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(acti).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        // The new page opens in another BrowserActivity with the URL passed as the "url" extra.
        assertEquals("http://localhost/kaihu/next.html", next.getStringExtra("url"));

        // an album pick the user cancels: the page's chooseImg gets code 2 with its request id
        page.chooseImg("{reqId:'r4',sourceType:1}");
        ShadowLooper.idleMainLooper();
        // The request code is taken from the recorded intent so that the result below reaches the
        // same pending request.
        ShadowActivity.IntentForResult album = shadowOf(acti).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        gj.onActivityResult(album.requestCode, Activity.RESULT_CANCELED, null);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // A cancel is answered by calling the page's chooseImg function with code 2 and the
        // original rspId "r4".
        assertTrue(js, js.startsWith("chooseImg(") && js.contains("\"code\":2") && js.contains("\"rspId\":\"r4\""));

        page.exitKaihu("{}");
        ShadowLooper.idleMainLooper();
        assertTrue(acti.isFinishing());
    }

    @Test
    public void crashBridgeReportsPageErrors() throws Exception {
        // The property is set before StatManager is destroyed so that the stats used by the crash
        // bridge are rebuilt against this server.
        stats = new StatsServer();
        System.setProperty("kaihu.stats.url", stats.baseUrl());
        StatManager.destroy();
        BrowserActivity acti = open("crash.html");
        host(acti, new CrashJs(), "crash");
        WebView web = BrowserActivityTest.findWebView(acti.findViewById(R.id.expand_webview));

        ((CrashJs) shadowOf(web).getJavascriptInterface("crash")).reportJSException("x is not defined");
        for (int i = 0; i < 100 && !stats.getReports().toString().contains("x is not defined"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        String reports = stats.getReports().toString();
        // The report must carry both the "jsError" label and the page's message.
        assertTrue(reports, reports.contains("jsError") && reports.contains("x is not defined"));
    }

    @Test
    public void photoMessageAnswersWithThePhoto() throws Exception {
        BrowserActivity acti = open("sd.html");
        WebView web = BrowserActivityTest.findWebView(acti.findViewById(R.id.expand_webview));
        KaihuOperJs android = (KaihuOperJs) shadowOf(web).getJavascriptInterface("android");

        // Message id "60002" yields the photo task; its immediate reply is error_no "0", and the
        // camera screen opens for a result.
        ISdWebTask photo = SdWebKhTask.parseData("60002", android);
        assertEquals("0", new JSONObject(photo.handleMessage(new AppMessage(60002, new JSONObject()))).getString("error_no"));
        ShadowActivity.IntentForResult camera = shadowOf(acti).getNextStartedActivityForResult();
        assertEquals(TakePhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
        byte[] shot = {1, 2, 3, 4};
        // Writes known bytes to the file the camera intent's data URI points at, so the task has a
        // photo to read when the result comes back.
        try (FileOutputStream out = new FileOutputStream(new File(camera.intent.getData().getPath()))) {
            out.write(shot);
        }
        photo.onActivityResult(camera.requestCode, Activity.RESULT_OK, camera.intent);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The page gets the photo through callMessage as Base64 without line breaks, so the
        // encoded four bytes must appear in the JavaScript.
        assertTrue(js, js.startsWith("callMessage(") && js.contains("\"error_no\":\"0\"")
                && js.contains(Base64.encodeToString(shot, Base64.NO_WRAP)));

        // any other message id is answered with a failure
        ISdWebTask other = SdWebKhTask.parseData("1", android);
        // Any message id other than the photo one is answered at once with error_no "-1", even
        // when the message has no JSON body.
        assertEquals("-1", new JSONObject(other.handleMessage(new AppMessage(1, null))).getString("error_no"));
    }
}
