package com.evtanix.plat.kaihu.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Map;

/**
 * This class serves as a WebView to be used in conjunction with a
 * VideoChromeClient.
 * <p>
 * Important notes:
 * <p>
 * - Javascript is enabled when setWebChromeClient() is called.
 * <p>
 * - loadData(), loadDataWithBaseURL() and loadUrl() are overridden to
 * add the javascript interface if not already present.
 */
public class VideoEnabledWebView extends WebView {
	private VideoChromeClient chromeClient;
	private boolean jsInterfaceAdded = false; // Tells if the javascript
												// interface has been added
												// to the WebView. It is added
												// automatically on the first
												// loadXxx() call.

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Javascript interface exposed as "_VideoEnabledWebView" in the JS context.
	 */
	public final class VideoEnabledJsBridge {}

	/**
	 * Enables javascript and keeps the client if it is a VideoChromeClient.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		getSettings().setJavaScriptEnabled(true);
		if (client instanceof VideoChromeClient)
			chromeClient = (VideoChromeClient) client;
		super.setWebChromeClient(client);
	}

	/**
	 * Adds the javascript interface to the <code>WebView</code> once.
	 */
	private void injectJsInterface() {
		if (!jsInterfaceAdded) {
			addJavascriptInterface(new VideoEnabledJsBridge(), "_VideoEnabledWebView");
			jsInterfaceAdded = true;
		}
	}

	/**
	 * The following overrides make sure the javascript interface has been added to the WebView.
	 */
	@Override
	public void loadData(String data, String mimeType, String encoding) {
		injectJsInterface();
		super.loadData(data, mimeType, encoding);
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		injectJsInterface();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Override
	public void loadUrl(String url) {
		injectJsInterface();
		super.loadUrl(url);
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		injectJsInterface();
		super.loadUrl(url, additionalHttpHeaders);
	}
}
