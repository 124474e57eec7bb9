/*
 * Covers two browser screens. The first builds BrowserActivity from createIntent with a title and
 * URL, finds the first WebView under the expand_webview container, and checks the loaded URL and
 * the visible texts in tree order. It also checks that a getAppInfo message sent to the android
 * JavaScript interface produces a reply naming its callback id. The second stores a broker with
 * one exit strategy and clears the saved launch data. It then checks that a back press on the H5
 * account-opening screen does not finish it, and the broker is cleared afterwards whatever the
 * outcome.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.jsbridge.KaihuOperJs;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.support.QsMgr;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browser: the page given in the intent is loaded under its title, and a call on the "android" bridge is answered. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void loadsPageAndAnswersBridgeCall() {
        String url = "http://localhost/kaihu/index.html";
        BrowserActivity acti = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.createIntent(RuntimeEnvironment.getApplication(), "t", url)).setup().get();
        ShadowLooper.idleMainLooper();
        WebView web = findWebView(acti.findViewById(R.id.expand_webview));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The walk is depth-first, so the back label comes first, then the title t, then the
        // loading text.
        assertEquals(Arrays.asList("返回", "t", "加载中…"), shownTexts(acti.getWindow().getDecorView(), new ArrayList<>()));

        KaihuOperJs bridge = (KaihuOperJs) shadowOf(web).getJavascriptInterface("android");
        // The bridge takes a JSON array of messages, each with a handler name, a callback id and
        // data.
        bridge.onActionEvent("[{\"handlerName\":\"getAppInfo\",\"callbackId\":\"cb7\",\"data\":{}}]");
        ShadowLooper.idleMainLooper();
        // The reply can come as evaluated script or through a URL load, so the last loaded URL is
        // used when no script was evaluated.
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        if (answer == null) {
            answer = shadowOf(web).getLastLoadedUrl();
        }
        assertTrue(answer, answer.contains("cb7"));
    }

    /** Back on the account-opening page of a broker with an exit strategy, started without launch data. */
    @Test
    public void backOnBrokerPageWithStrategyAndNoLaunchData() throws Exception {
        BrokerInfo qs = new BrokerInfo();
        // The strategy list reaches parseJson as the string form of a JSON array, not as a nested
        // array.
        JSONObject strategy = new JSONObject().put("num", "1").put("type", "1").put("content", "t&c&a&b&u");
        qs.parseJson(new JSONObject().put("strategy", new JSONArray().put(strategy).toString()));
        ScDataStore.clearScData(RuntimeEnvironment.getApplication());
        QsMgr.saveQs(RuntimeEnvironment.getApplication(), qs);
        try {
            H5KaihuBrowserActi acti = Robolectric.buildActivity(H5KaihuBrowserActi.class, H5KaihuBrowserActi.createIntent(
                    RuntimeEnvironment.getApplication(), "http://localhost/kaihu/index.html")).setup().get();
            acti.onBackPressed();
            assertFalse(acti.isFinishing());
        } finally {
            // Runs even when an assertion fails, so the saved broker is always removed.
            QsMgr.clearQs(RuntimeEnvironment.getApplication());
        }
    }

    private static List<String> shownTexts(View v, List<String> out) {
        // isShown also checks every ancestor's visibility, so texts inside hidden containers are
        // skipped, and empty texts are left out.
        if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        // The ViewGroup test sits in the loop condition, so for a leaf view the loop simply runs
        // zero times.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            shownTexts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The first web view in the view tree (the page of a screen or fragment). */
    public static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // Children are searched in order, depth-first, so the first match wins; null means the
        // subtree holds no WebView.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
