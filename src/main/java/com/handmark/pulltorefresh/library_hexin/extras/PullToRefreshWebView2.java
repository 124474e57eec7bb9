/*
 * Pull-to-refresh WebView that registers a JavaScript interface named "ptr" on the WebView it
 * creates. The readiness checks d and e run a page script through a javascript: URL and return the
 * matching AtomicBoolean, which starts false.
 */
package com.handmark.pulltorefresh.library_hexin.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library_hexin.PullToRefreshWebView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * {@link com.handmark.pulltorefresh.library_hexin.PullToRefreshWebView} whose
 * WebView asks the page's JavaScript whether it is in a position to be pulled.
 *
 */
public class PullToRefreshWebView2 extends PullToRefreshWebView {

	/**
	 * Object exposed to the page's JavaScript under the name "ptr".
	 * 
	 */
	final class a_2 {
	}

	/**
	 * This is created in b each time a WebView is built.
	 */
	private a_2 jsInterface;
	
	/**
	 * AtomicBoolean keeps reads and writes consistent across threads.
	 */
	private final AtomicBoolean readyForPullDown = new AtomicBoolean(false);
	private final AtomicBoolean readyForPullUp = new AtomicBoolean(false);

	public PullToRefreshWebView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected final View a(Context context, AttributeSet attrs) {
		// Routing the base factory through b means the view the base class creates always has the
		// "ptr" interface.
		return b(context, attrs);
	}

	@Override
	protected final WebView b(Context context, AttributeSet attrs) {
		WebView webView = super.b(context,attrs);
		jsInterface = new a_2();
		// The interface is registered before the WebView is returned, so it is present before any
		// page loads.
		webView.addJavascriptInterface(jsInterface, "ptr");
		return webView;
	}

	@Override
	protected final boolean d() {
		((WebView) j()).loadUrl("javascript:isReadyForPullDown();");
		// javascript: URLs run asynchronously, so this returns the flag as it stood before this
		// script ran.
		return readyForPullDown.get();
	}

	@Override
	protected final boolean e() {
		((WebView) j()).loadUrl("javascript:isReadyForPullUp();");
		// This works like d for the pull-up direction.
		return readyForPullUp.get();
	}

}
