package com.evtanix.plat.kaihu.webview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The web view for full-screen video: a video chrome client turns on JavaScript, and the first
 * page it loads gets its "_VideoEnabledWebView" interface.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEnabledWebViewTest {

    @Test
    public void chromeClientAndFirstLoadPrepareThePage() {
        Activity acti = Robolectric.buildActivity(Activity.class).setup().get();
        VideoEnabledWebView web = new VideoEnabledWebView(acti, null);
        web.setWebChromeClient(new VideoChromeClient());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNull(shadowOf(web).getJavascriptInterface("_VideoEnabledWebView"));
        web.loadUrl("http://localhost/video.html");
        assertNotNull(shadowOf(web).getJavascriptInterface("_VideoEnabledWebView"));
    }
}
