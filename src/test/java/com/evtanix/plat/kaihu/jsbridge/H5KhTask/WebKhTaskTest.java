/*
 * Checks WebKhTask.parseH5Kh on its two input shapes, with RecordingJs standing in for a page
 * bridge that keeps only the last rspWeb call. A flat request with an unknown action becomes an
 * OtherH5Task whose reply carries errorNo -1000 and echoes the reqId and action. A khh5 envelope
 * is answered wrapped, with its callbackId returned as responseId and the task's reply under
 * responseData.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evtanix.plat.kaihu.jsbridge.JsInterface;
import com.evtanix.plat.kaihu.view.WebContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebKhTaskTest {

    /**
     * Shared with CertWebTaskTest; getWebView returns null, so only tasks that answer without
     * touching the web view can run on it.
     */
    static class RecordingJs implements JsInterface {
        String callback;
        String data;

        @Override public WebContainer getWebView() { return null; }
        @Override public void handleIntent(Intent intent) { }
        @Override public void init(WebContainer wc) { }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
        @Override public void onDestory() { }
        @Override public void onPageFinished(WebContainer view, String url) { }
        /**
         * Overwrites on each call, so only the last reply is kept.
         */
        @Override public void rspWeb(String callbackId, String data, int taskId) {
            this.callback = callbackId;
            this.data = data;
        }
    }

    @Test
    public void unknownActionAnswersMinus1000() throws Exception {
        Activity acti = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingJs js = new RecordingJs();
        WebKhTask task = WebKhTask.parseH5Kh("{\"action\":\"noSuchAction\",\"reqId\":\"7\"}", acti, js);
        // Unknown action names fall through to OtherH5Task instead of failing to parse.
        assertTrue(task instanceof OtherH5Task);
        task.reqApp();
        JSONObject rsp = new JSONObject(js.data);
        assertEquals("rspWeb", js.callback);
        assertEquals("-1000", rsp.getJSONObject("param").getString("errorNo"));
        // The flat form's reqId "7" comes back as rspId.
        assertEquals("7", rsp.getString("rspId"));
        assertEquals("noSuchAction", rsp.getString("action"));
    }

    @Test
    public void bridgeEnvelopeRepliesThroughHandler() throws Exception {
        Activity acti = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingJs js = new RecordingJs();
        WebKhTask task = WebKhTask.parseH5Kh("{\"handlerName\":\"khh5\",\"callbackId\":\"cb9\",\"data\":{\"action\":\"getNetworkType\"}}", acti, js);
        task.reqApp();
        JSONObject rsp = new JSONObject(js.data);
        // In the envelope form, callbackId "cb9" comes back as responseId, and the task's own
        // reply sits under responseData.
        assertEquals("cb9", rsp.getString("responseId"));
        assertTrue(rsp.getJSONObject("responseData").getJSONObject("param").has("networkType"));
    }
}
