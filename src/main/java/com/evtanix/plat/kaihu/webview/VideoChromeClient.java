package com.evtanix.plat.kaihu.webview;

import android.webkit.WebChromeClient;

/**
 * The chrome client a {@link VideoEnabledWebView} works with: the view keeps the one it is given.
 */
public class VideoChromeClient extends WebChromeClient {
}
