/*
 * Exercises WebOperTask.createOperTask, which parses a bridge request JSON (handlerName,
 * callbackId, data) into a task, and the reqApp paths of the tasks it returns. HostShare is
 * registered as the host share service under 5 and records one line per call, while RecordingJs
 * keeps each JSON answer passed to rspWeb. The tests check which task class a handler and action
 * yield, that each share action reaches the matching HostShare method with the page's fields and
 * answers its callbackId with errorNo 0, that jumpThs answers success, and that an httpRequest
 * answer carries the local server's status and body.
 */
package com.evtanix.plat.kaihu.jsbridge.OperTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.plugininterface.BullShareInterface;
import com.evtanix.plat.kaihu.jsbridge.JsInterface;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.view.WebContainer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebOperTaskTest {

    /** The host's share service as the host registry hands it out; each call is noted and succeeds. */
    public static class HostShare implements BullShareInterface {
        /**
         * One line per share call in call order; the test compares only the last entry with the
         * expected text.
         */
        final List<String> calls = new ArrayList<>();

        public Object getObject(String action) {
            return "action_weixin_share".equals(action) ? this : null;
        }

        /**
         * Reports result 0 inside the share call, so the page's answer is already in RecordingJs
         * when reqApp returns and the test reads it without waiting.
         */
        private void note(String call, ShareListener listener) {
            calls.add(call);
            listener.onResult(0, "");
        }

        @Override public void wxPyShareText(Context c, String content, String title, String url, String img, ShareListener l) {
            note("wxPy title=" + title + " content=" + content + " url=" + url, l);
        }
        @Override public void wxPyqShareText(Context c, String content, String title, String url, String img, ShareListener l) {
            note("wxPyq title=" + title + " content=" + content + " url=" + url, l);
        }
        /**
         * Not recorded: a call here would leave the last noted line unchanged and fail the row's
         * comparison.
         */
        @Override public void shareImageAndText(int scene, String content, String title, Bitmap bmp, String url) {
        }
        @Override public void weiboShareText(Context c, String appKey, String content, String title, String img, ShareListener l) {
            note("weibo title=" + title + " content=" + content, l);
        }
        @Override public void qqShareText(Context c, String appName, String brief, String url, String img, ShareListener l) {
            note("qq content=" + brief + " url=" + url, l);
        }
        @Override public void qzoneShareText(Context c, String appName, String brief, String url, String img, ShareListener l) {
            note("qzone content=" + brief + " url=" + url, l);
        }
    }

    /**
     * Only rspWeb does anything, appending the raw answer string; getWebView returns null, so the
     * tasks tested here run without a web view.
     */
    static class RecordingJs implements JsInterface {
        final List<String> answers = new ArrayList<>();

        @Override public WebContainer getWebView() { return null; }
        @Override public void handleIntent(Intent intent) { }
        @Override public void init(WebContainer wc) { }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
        @Override public void onDestory() { }
        @Override public void onPageFinished(WebContainer view, String url) { }
        @Override public void rspWeb(String callbackId, String data, int taskId) {
            answers.add(data);
        }
    }

    @After
    public void tearDown() {
        BullBundleManager.getInstance().putServiceInstance(5, null);
    }

    @Test
    public void shareActionsBuildShareTask() {
        // The JsInterface is null in both calls because only the type of the created task is
        // checked.
        Activity acti = Robolectric.buildActivity(Activity.class).setup().get();
        String req = "{\"handlerName\":\"jumpPage\",\"callbackId\":\"c1\",\"data\":{\"action\":\"WxPyShare\"}}";
        // A jumpPage whose action is a share gives ShareTask; getAppInfo, a handler with no task
        // of its own here, gives ThsOperTask.
        assertTrue(WebOperTask.createOperTask(req, acti, null) instanceof ShareTask);
        String other = "{\"handlerName\":\"getAppInfo\",\"callbackId\":\"c2\",\"data\":{}}";
        assertTrue(WebOperTask.createOperTask(other, acti, null) instanceof ThsOperTask);
    }

    /** Each share action reaches the host's share class with the page's title, content and URL. */
    @Test
    public void shareReachesShareClassWithTitleContentAndUrl() throws Exception {
        Activity acti = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes both package names known to the shadow package manager, so any installed-app check
        // made while sharing sees them.
        for (String pkg : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            Shadows.shadowOf(acti.getPackageManager()).installPackage(info);
        }
        HostShare host = new HostShare();
        BullBundleManager.getInstance().putServiceInstance(5, host);
        RecordingJs js = new RecordingJs();
        String param = "{\"title\":\"T\",\"content\":\"C\",\"url\":\"http://kaihu.example/s\"}";
        // Each row pairs an action with the HostShare line it should produce; the SinaShare row
        // shows a fixed title in place of T and the URL appended to the content after a space, and
        // the QQshare and QZoneShare rows carry no title.
        String[][] rows = {
                {"WxPyShare", "wxPy title=T content=C url=http://kaihu.example/s"},
                {"WxPyqShare", "wxPyq title=T content=C url=http://kaihu.example/s"},
                {"SinaShare", "weibo title=分享开户 content=C http://kaihu.example/s"},
                {"QQshare", "qq content=C url=http://kaihu.example/s"},
                {"QZoneShare", "qzone content=C url=http://kaihu.example/s"},
        };
        for (String[] row : rows) {
            // A distinct callbackId per action, s_ plus the action, so the answer checked is the
            // one for this row.
            String req = "{\"handlerName\":\"jumpPage\",\"callbackId\":\"s_" + row[0] + "\",\"data\":{\"action\":\""
                    + row[0] + "\",\"param\":" + param + "}}";
            WebOperTask.createOperTask(req, acti, js).reqApp();
            assertEquals(row[1], host.calls.get(host.calls.size() - 1));
            JSONObject answer = new JSONObject(js.answers.get(js.answers.size() - 1));
            assertEquals("s_" + row[0], answer.getString("responseId"));
            assertEquals(0, answer.getJSONObject("responseData").getInt("errorNo"));
        }
    }

    /** A jumpThs to a page answers its page with success. */
    @Test
    public void jumpThsAnswersItsPage() throws Exception {
        Activity acti = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingJs js = new RecordingJs();
        // No host service is registered here, yet the page still gets errorNo 0 under its
        // callbackId j1.
        String req = "{\"handlerName\":\"jumpThs\",\"callbackId\":\"j1\",\"data\":{\"action\":\"ymtz\",\"webid\":\"home\"}}";
        WebOperTask.createOperTask(req, acti, js).reqApp();
        JSONObject answer = new JSONObject(js.answers.get(0));
        assertEquals("j1", answer.getString("responseId"));
        assertEquals(0, answer.getJSONObject("responseData").getInt("errorNo"));
    }

    /** A page's GET httpRequest answers with the server's status and body. */
    @Test
    public void getHttpRequestAnswersTheServersBody() throws Exception {
        // Starts the local server and points the app's requests at it; its base URL goes into the
        // request's url field.
        KaihuServer server = KaihuServer.startAndPoint();
        Activity acti = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingJs js = new RecordingJs();
        String req = "{\"handlerName\":\"httpRequest\",\"callbackId\":\"h1\",\"data\":{\"action\":\"httpRequest\","
                + "\"param\":{\"url\":\"" + server.getBaseUrl() + "khapi/index.php?action=getKvps\",\"method\":\"GET\","
                + "\"requestId\":\"q1\"}}}";
        WebOperTask.createOperTask(req, acti, js).reqApp();
        // The answer arrives asynchronously: poll up to 300 times, 10 ms apart (about 3 s), idling
        // the main looper each time so a result posted to it reaches rspWeb.
        for (int i = 0; i < 300 && js.answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        JSONObject answer = new JSONObject(js.answers.get(0)).getJSONObject("responseData");
        assertEquals(200, answer.getInt("status"));
        // The body is parsed JSON whose action field equals the query's action, getKvps.
        assertEquals("getKvps", answer.getJSONObject("body").getString("action"));
        // Resets the shared server state for later tests.
        server.reset();
    }
}
