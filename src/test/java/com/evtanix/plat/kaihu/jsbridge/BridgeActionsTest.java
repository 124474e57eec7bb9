/*
 * Drives one BrowserActivity through every action its page bridges offer and checks that each one
 * answers. Each action goes in as a JSON envelope through KaihuOperJs.onActionEvent: kh builds the
 * khh5 rows, and the handler rows are built inline. check then idles the main looper until it
 * finds either the callback marker in the last evaluated JavaScript or a started activity that
 * matches the row. Rows that never answer are collected and asserted only at the end, so one
 * silent action doesn't hide the rest. The page-closing actions run last because they finish the
 * activity, and tearDown resets the process-wide singletons, stored session, debounce timestamps,
 * local server and stats the run touched.
 */
package com.evtanix.plat.kaihu.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.inputmethodservice.KeyboardView;
import android.webkit.WebView;

import com.evtanix.permission.requester.utils.PermissionStore;
import com.evtanix.plat.kaihu.activity.BrowserActivityTest;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.jsbridge.H5KhTask.PhotoTask;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.sdkbridge.KaiHuBridgeMgr;
import com.evtanix.plat.kaihu.sdkbridge.RspFromKaiHuSdk;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.support.ActivityStackManager;
import com.evtanix.plat.kaihu.support.LocationMgr;
import com.evtanix.plat.kaihu.support.UserSettings;
import com.evtanix.plat.kaihu.util.PageJumpUtils;
import com.evtanix.plat.kaihu.util.keyboard.KeyboardController;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.LocationPickerDialog;

import app.stat.StatManager;
import app.stat.server.StatsServer;
import base.app.common.core.message.center.MessageCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A page in BrowserActivity calls each action of the "android" bridge (KaihuOperJs: khh5 actions
 * to WebKhTask, the other handlers to WebOperTask) and of the "thskaihu" bridge (ThsKaihuJs), and
 * each gets its answer through its callback; where the answer comes after a screen, that screen
 * starts. The "kh" bridge (MapJs) of the location picker's map page answers and hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeActionsTest {

    /**
     * Sentinel for the expected column meaning "the callback reached the page"; it is never
     * searched for in the JavaScript itself, unlike a screen name or "-1000".
     */
    private static final String ANSWER = "answer";
    /**
     * Stays null unless the razorStatis step starts a stats server, which is why tearDown checks
     * it before closing.
     */
    private StatsServer stats;

    /**
     * Clears the static state this test fills so that later tests in the same JVM start from a
     * fresh bridge manager, empty session data and zeroed debounce times.
     */
    @After
    public void tearDown() throws Exception {
        UserSettings.releaseInstance();
        KaiHuJsBridgeMgr.getInstance().destroy();
        KaiHuBridgeMgr.getInstance().destroy();
        ScDataStore.clearScData(RuntimeEnvironment.getApplication());
        resetDebounce();
        ActivityStackManager.release();
        KaihuServer.startAndPoint().reset();
        // exitKaihu destroyed the process-wide image loader that the other screens' loader holds
        com.nostra13.universalimageloader.core.ImageLoader images = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!images.isInited()) {
            images.init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        // StatManager is destroyed and the property cleared together so that no later stats
        // instance is rebuilt against this test's closed server.
        StatManager.destroy();
        System.clearProperty("kaihu.stats.url");
        if (stats != null) {
            stats.close();
        }
    }

    @Test
    public void everyActionAnswersItsPage() throws Exception {
        // The local server's base URL is needed for the httpRequest row, which must reach a real
        // endpoint to get an answer.
        String server = KaihuServer.startAndPoint().getBaseUrl();
        Application app = RuntimeEnvironment.getApplication();
        // camera and audio allowed earlier for the account-opening scenes; a host session (sessionId, userid)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PermissionStore.addBranch(app, Manifest.permission.CAMERA, "kaihuCamera");
        PermissionStore.addBranch(app, Manifest.permission.RECORD_AUDIO, "kaihuAudio");
        ScDataStore.saveScData(app, new Intent().putExtra("sessionId", "s1").putExtra("userid", "u1"));
        KaihuPrefs.setTestServer(app, true); // the switch under which BrowserActivity adds "thskaihu"
        // Drops the cached settings so the test-server switch set just above is in effect when the
        // activity is built.
        UserSettings.releaseInstance();
        // setup() runs create, start and resume, so the page's bridges are already registered on
        // the web view when they are looked up below.
        BrowserActivity acti = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.createIntent(app, "t", "http://localhost/kaihu/index.html")).setup().get();
        WebView web = BrowserActivityTest.findWebView(acti.findViewById(R.id.expand_webview));
        // Gets the object registered under the name "android"; the cast fails at once if another
        // type was registered there.
        KaihuOperJs android = (KaihuOperJs) shadowOf(web).getJavascriptInterface("android");
        ThsKaihuJs thskaihu = (ThsKaihuJs) shadowOf(web).getJavascriptInterface("thskaihu");
        // The "thskaihu" bridge is present only because of the switch set above, so this assertion
        // guards every thskaihu step that follows.
        assertNotNull(thskaihu);

        // action, its data, what the page gets: ANSWER through its callback, or the screen it opens
        Object[][] khActions = {
                {"takePhoto", "{param:{imgType:3}}", "TakePhotoActivity"},
                {"pickAlbum", "{param:{imgType:3}}", Intent.ACTION_PICK},
                {"card_local_ocr", "{}", ANSWER},
                {"videoWitness", "{param:{}}", "VideoActi"},
                {"jgVideoWitness", "{param:{}}", "ZegoActivity"},
                {"videoRecord", "{param:{}}", "TextVideoRecordActi"},
                {"videoRecordAi", "{param:{}}", "VideoRecordAIActi"},
                {"readRecord", "{param:{}}", "ReadVideoRecordActivity"},
                {"liveDetection", "{param:{}}", "LiveDetectionActivity"},
                {"customerService", "{param:{}}", ANSWER},
                {"getIpAddress", "{}", ANSWER},
                {"getMacAddress", "{}", ANSWER},
                {"getNetworkType", "{}", ANSWER},
                {"callTel", "{param:{telNo:'95555'}}", ANSWER},
                {"copy", "{param:{content:'x'}}", ANSWER},
                {"jumpApp", "{param:{packageName:'browser',data:'http://localhost/b'}}", ANSWER},
                {"stepSync", "{param:{clientId:'c1',step:'Register'}}", ANSWER},
                {"getChannelInfo", "{}", ANSWER},
                {"getLocation", "{}", ANSWER},
                {"saveImage", "{imgData:'AAEC',imgName:'a.jpg'}", ANSWER},
                {"getClientEnv", "{}", ANSWER},
                {"updateInfo", "{param:{k:'v'}}", ANSWER},
                {"getPhoneAccessToken", "{}", ANSWER},
                {"hideLoadingPage", "{}", ANSWER},
                {"getTgInfo", "{}", ANSWER},
                {"openNewHtml", "{param:{url:'http://localhost/c'}}", ANSWER},
                {"queryAuthorization", "{param:{authType:'2'}}", ANSWER},
                {"getCommSignInfo", "{}", ANSWER},
                {"noSuchAction", "{}", "-1000"},
        };
        // Names of the actions that produced no answer within check's wait; asserted empty only
        // after all rows, page-closing ones included.
        List<String> failed = new ArrayList<>();
        // For each row the marker is "cb_" plus the action name, which is also the callbackId that
        // kh puts in the envelope, so finding it in the page's JavaScript ties the answer to that
        // row.
        for (Object[] row : khActions) {
            resetDebounce();
            kh(android, (String) row[0], (String) row[1]);
            check(acti, web, (String) row[0], "cb_" + row[0], (String) row[2], failed);
        }
        // answers that come after an event: the witness's user id (VideoActi sends 3086), a back
        // press, the date picker's button, a key of the app keyboard
        kh(android, "getUserId", "{}");
        // Idles once so the action's handler is registered before the message is sent; here the
        // marker is the message payload "agent7", not a callback id.
        ShadowLooper.idleMainLooper();
        MessageCenter.getInstance().sendMessage(3086, 0, 0, "agent7");
        check(acti, web, "getUserId", "agent7", ANSWER, failed);
        kh(android, "registerKeyPressed", "{key:'1',cancel:'0'}");
        ShadowLooper.idleMainLooper();
        // The back press itself triggers the answer, because registerKeyPressed answers only once
        // the key arrives.
        acti.onBackPressed();
        check(acti, web, "registerKeyPressed", "cb_registerKeyPressed", ANSWER, failed);
        kh(android, "showDatePick", "{param:{isEndDate:true,initDate:'20300101'}}");
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The date picker answers with the initDate it was given even when the negative button
        // closes it, so "20300101" is the marker.
        check(acti, web, "showDatePick", "20300101", ANSWER, failed);
        kh(android, "keyboard", "{param:{type:'number',direction:'show'}}");
        ShadowLooper.idleMainLooper();
        // The key press is simulated by calling the controller's private listener directly; this
        // depends on the field name "actionListener" in KeyboardController.
        Field keys = KeyboardController.class.getDeclaredField("actionListener");
        keys.setAccessible(true);
        ((KeyboardView.OnKeyboardActionListener) keys.get(android.getWebView().getCustomSoftInput())).onKey('7', new int[]{'7'});
        // The marker is the JSON pair "key":"7" that the page receives for the pressed key.
        check(acti, web, "keyboard", "\"key\":\"7\"", ANSWER, failed);
        // the host SDK's data channel gets the page's data
        final String[] external = new String[1];
        KaiHuBridgeMgr.getInstance().addRspKaiHuSdk("externalDataChannel", new RspFromKaiHuSdk() {
            @Override
            public void rspString(String string) {
                external[0] = string;
            }
        });
        kh(android, "externalDataChannel", "{param:{d:'1'}}");
        ShadowLooper.idleMainLooper();
        // Only the inner param object reaches the channel: {param:{d:'1'}} arrives as {"d":"1"},
        // without the action field kh adds.
        assertEquals("{\"d\":\"1\"}", external[0]);

        // the flat form of the "thskaihu" bridge, answered to rspWeb with rspId
        thskaihu.reqApp("{\"action\":\"getNetworkType\",\"reqId\":\"r42\"}");
        // The flat form echoes the request's reqId as rspId, so "r42" in the evaluated JavaScript
        // identifies this reply.
        check(acti, web, "thskaihu", "\"rspId\":\"r42\"", ANSWER, failed);

        // Handler rows: the handler name goes straight into handlerName, with no khh5 wrapper and
        // no action field.
        Object[][] operActions = {
                {"jumpPage", "{action:'ymtz',webid:'2804',url:'http://localhost/d'}", "BrowserActivity"},
                {"startApplication", "{packagename:'" + app.getPackageName() + "'}", "StartActivity"},
                {"httpRequest", "{action:'httpRequest',param:{url:'" + server
                        + "khapi/index.php?action=getKvps',method:'GET',requestId:'q1'}}", ANSWER},
                {"jse_queryall", "{}", ANSWER},
                {"jse_query", "{handlername:'getAppInfo'}", ANSWER},
                {"getUserInfo", "{}", ANSWER},
                {"getAppInfo", "{}", ANSWER},
                {"getAppData", "{}", ANSWER},
                {"getLocation", "{}", ANSWER},
                {"noSuchHandler", "{}", "-1000"},
        };
        for (Object[] row : operActions) {
            resetDebounce();
            JSONObject req = new JSONObject().put("handlerName", row[0]).put("callbackId", "op_" + row[0])
                    .put("data", new JSONObject((String) row[1]));
            // onActionEvent takes a JSON array of envelopes, so a single request is wrapped in
            // brackets.
            android.onActionEvent("[" + req + "]");
            check(acti, web, (String) row[0], "op_" + row[0], (String) row[2], failed);
        }
        // ThsKhBridge (the PA module's bridge) answers through its IRspH5; native -> page pushes
        // go through KaiHuJsBridgeMgr, page -> native replies to its listener
        final List<String> pa = new ArrayList<>();
        ThsKhBridge bridge = new ThsKhBridge(acti);
        bridge.setIRspH5(new ThsKhBridge.IRspH5() {
            @Override
            public void rspH5(String rspToH5) {
                pa.add(rspToH5);
            }
        });
        bridge.reqThsApp("{\"action\":\"getClientEnv\",\"reqId\":\"r43\"}");
        ShadowLooper.idleMainLooper();
        // Exactly one reply is expected, and it must carry the rspId "r43" from the request's
        // reqId.
        assertTrue(pa.toString(), pa.size() == 1 && pa.get(0).contains("\"rspId\":\"r43\""));
        // A native-to-page push is checked through the last evaluated JavaScript, which must name
        // the JGVideoInfo handler.
        KaiHuJsBridgeMgr.getInstance().sendToJs("{\"roomId\":\"9\"}");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"handlerName\":\"JGVideoInfo\""));
        KaiHuJsBridgeMgr.getInstance().setListener(new KaiHuJsBridgeMgr.KaiHuJsBridgeInterface() {
            @Override
            public void dataFromJs(String dataJson) {
                pa.add(dataJson);
            }
        });
        // The listener was added after the ThsKhBridge reply, so the page's reply lands at index 1
        // of the same list.
        android.onActionEventBack("{\"status\":\"1\"}");
        assertEquals("{\"status\":\"1\"}", pa.get(1));
        // razorStatis answers nothing: its event goes to the stats server
        stats = new StatsServer();
        // The property is set before StatManager is destroyed so that the next stats use is
        // rebuilt against this server.
        System.setProperty("kaihu.stats.url", stats.baseUrl());
        StatManager.destroy();
        // logmap is itself a JSON string nested inside data, not an object.
        android.onActionEvent("[{handlerName:'razorStatis',callbackId:'op_r',data:{event:'e1',logmap:'{\"k\":\"v\"}'}}]");
        // Reports arrive from another thread, so this polls up to 100 times with 50 ms sleeps,
        // about 5 seconds, until the bridge's event name appears.
        for (int i = 0; i < 100 && !stats.getReports().toString().contains("gpkh_cot_oldBridge"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(stats.getReports().toString(), stats.getReports().toString().contains("gpkh_cot_oldBridge")
                && stats.getReports().toString().contains("e1"));
        // the privacy notice is a dialog, no answer
        android.onActionEvent("[{handlerName:'showPrivacyAlert',callbackId:'op_p',data:{}}]");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        // last, the actions that close the page: jumpThs to the host app's page (home: 2790), to the
        // host's trade or web page, exit, third-party login
        PackageInfo host = new PackageInfo();
        host.packageName = ScDataStore.getPackageName(app);
        shadowOf(app.getPackageManager()).installPackage(host);
        // The test compares only the data URI, so the intent built here must carry the same data
        // as the one jumpThs builds for webid "home".
        Intent hostPage = PageJumpUtils.buildPageIntent(app, "2790", new HashMap<String, String>());
        ResolveInfo page = new ResolveInfo();
        page.activityInfo = new ActivityInfo();
        page.activityInfo.packageName = host.packageName;
        page.activityInfo.name = host.packageName + ".Page";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(hostPage, page);
        // Drains the started-activity queue so the next getNextStartedActivity returns the jumpThs
        // intent rather than a screen from an earlier row.
        while (shadowOf(acti).getNextStartedActivity() != null) {
            // drop the screens the rows above opened
        }
        android.onActionEvent("[{handlerName:'jumpThs',callbackId:'op_j',data:{action:'ymtz',webid:'home'}}]");
        ShadowLooper.idleMainLooper();
        assertEquals(hostPage.getData(), shadowOf(acti).getNextStartedActivity().getData());
        for (String[] row : new String[][]{{"goToHtml", "{param:{url:'http://localhost/a'}}"},
                {"goToTrade", "{param:{account:'1'}}"}, {"exitKaihu", "{}"}}) {
            kh(android, row[0], row[1]);
            check(acti, web, row[0], "cb_" + row[0], ANSWER, failed);
        }
        // Asserted here, after the page-closing rows, so those rows are counted; it comes before
        // thirdLoginAction, which is checked only through the activity's result.
        assertTrue("not answered: " + failed, failed.isEmpty());
        assertTrue(acti.isFinishing());
        // This is sent after the activity is already finishing; the result code and the third_info
        // extra are still set.
        android.onActionEvent("[{handlerName:'thirdLoginAction',callbackId:'op_t',data:{uid:'7'}}]");
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(acti).getResultCode());
        assertNotNull(shadowOf(acti).getResultIntent().getParcelableExtra("third_info"));

        // "kh": the map page of the location picker asks for the last location and hands back the touched point
        LocationPickerDialog picker = new LocationPickerDialog(Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.createIntent(app, "t", "http://localhost/p")).setup().get());
        MapJs map = (MapJs) shadowOf(BrowserActivityTest.findWebView(picker.findViewById(R.id.web_view))).getJavascriptInterface("kh");
        // split with limit -1 keeps empty fields, so even "," gives two parts: the lng,lat shape
        // is checked whether or not a location is known.
        assertEquals(2, map.jsLngAndLat().split(",", -1).length);
        map.jsMethod("121.47", "31.23");
        ShadowLooper.idleMainLooper();
        // The touched point comes back as the two values joined by a space.
        assertEquals("121.47 31.23", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Wraps data in a khh5 envelope: the action name is added to data and the callbackId is "cb_"
     * plus the action, so kh("copy", "{param:{content:'x'}}") sends one envelope with data
     * {param:{content:x}, action:copy} and callbackId cb_copy.
     */
    private static void kh(KaihuOperJs bridge, String action, String data) throws Exception {
        JSONObject req = new JSONObject().put("handlerName", "khh5").put("callbackId", "cb_" + action)
                .put("data", new JSONObject(data).put("action", action));
        bridge.onActionEvent("[" + req + "]");
    }

    /** Waits for the row's answer (or screen), and notes the row when none comes. */
    private static void check(BrowserActivity acti, WebView web, String what, String marker, String expected,
                              List<String> failed) throws Exception {
        // Up to 60 rounds of idle plus a 50 ms sleep, about 3 seconds, before the row counts as
        // unanswered.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            String js = shadowOf(web).getLastEvaluatedJavascript();
            // Callback rows need only the marker, and "-1000" rows also need the error code in the
            // same JavaScript; any other expected value is a screen.
            if (ANSWER.equals(expected) || "-1000".equals(expected)) {
                if (js != null && js.contains(marker) && (ANSWER.equals(expected) || js.contains("-1000"))) {
                    return;
                }
            } else {
                // Screens may be started from the activity or from the application context, so
                // both queues are checked.
                Intent started = shadowOf(acti).getNextStartedActivity();
                if (started == null) {
                    started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                // A match is either the intent action, such as ACTION_PICK, or a class name ending
                // in "." plus the expected name; the dot keeps "VideoActi" from matching a class
                // such as "XVideoActi".
                if (started != null && (expected.equals(started.getAction()) || (started.getComponent() != null
                        && started.getComponent().getClassName().endsWith("." + expected)))) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        // Recorded rather than thrown, so the remaining rows still run.
        failed.add(what);
    }

    /**
     * takePhoto and pickAlbum share a 3-second debounce, location requests a 3.5-second one; the
     * rows come faster than a user taps.
     */
    private static void resetDebounce() throws Exception {
        // The fields are static, hence setLong(null, …); the field name differs per class, and
        // zero puts the last call far in the past so the next request is not debounced.
        for (Class<?> c : new Class<?>[]{PhotoTask.class, LocationMgr.class}) {
            Field f = c.getDeclaredField(c == PhotoTask.class ? "currentTime" : "lastRequestTime");
            f.setAccessible(true);
            f.setLong(null, 0L);
        }
    }
}
