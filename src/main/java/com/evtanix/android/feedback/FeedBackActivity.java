/*
 * Displays a feedback web page full screen in a WebView; the page address must arrive as the
 * intent extra "feedback_url_key". Each page start shows a cancelable loading dialog, but only
 * while the view is visible. The dialog goes away once load progress passes 10, when the page
 * finishes, or when the user cancels it. Links open in the same WebView, JavaScript alerts become
 * native dialogs, and any SSL error aborts the load.
 */
package com.evtanix.android.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtanix.plat.kaihu.R;

/**
 * 意见反馈
 */
public class FeedBackActivity extends Activity implements DialogInterface.OnCancelListener {

	private String url = null;
	private WebView webView = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Gates the early hide in onProgressChanged; onPageStarted resets it to false after showing
	 * the dialog.
	 */
	private boolean progressPending;

	/**
	 * 显示进度条
	 */
	public final void showProgress() {
		// A new dialog is built only when none is showing, so back-to-back page starts never stack
		// dialogs. The dialog is indeterminate and cancelable, and a user cancel routes to
		// onCancel.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, null, getResources()
					.getString(R.string.feedback_loading), true, true);
			progressDialog.setOnCancelListener(this);
		}
	}

	/**
	 * 隐藏进度条
	 */
	public final void hideProgress() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.cancel();
			// Nulling the field lets the next showProgress build a fresh dialog instead of reusing
			// a cancelled one.
			progressDialog = null;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		hideProgress();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		url = intent.getStringExtra("feedback_url_key");
		// Without a URL the activity has nothing to show, so a missing extra fails fast with
		// IllegalStateException. An empty string still passes this check.
		if (url == null) {
			throw new IllegalStateException("FeedBackActivity_onCreate:url 不能为空！");
		}
		webView = new WebView(this);
		webView.loadUrl(url);
		webView.setWebChromeClient(new FeedBackChromeClient());
		webView.setWebViewClient(new FeedBackWebViewClient());
		setContentView(webView);
	}

	/**
	 * 处理网页弹框和加载进度
	 */
	final class FeedBackChromeClient extends WebChromeClient {
		@Override
		public final boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackActivity.this);
			builder
					.setTitle(R.string.feedback_alert_title)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new JsAlertListener(this, result))
					.setCancelable(false).create().show();
			// Returning true tells the WebView the alert is handled here. The dialog can't be
			// dismissed with Back, so the JsResult is only handed on through JsAlertListener when
			// OK is pressed.
			return true;
		}
		
		@Override
		public final void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			// Example: at progress 11 the dialog is hidden while the page is still loading, so the
			// spinner covers only the start of the load.
			if (!progressPending && progress > 10) {//页面加载进度大于10才隐藏进度条
				hideProgress();
			}
		}
	}

	/**
	 * 在当前WebView中打开链接并显示加载进度
	 */
	final class FeedBackWebViewClient extends WebViewClient {
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			webView.loadUrl(url);
			// Returning true after loading the URL itself keeps every navigation inside this
			// WebView.
			return true;
		}
		
		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling the handler aborts the load on any certificate error, and nothing is
			// shown to the user.
			handler.cancel();
		}
		
		@Override
		public final void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public final void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Pages that start while the view is not on screen don't raise the dialog.
			if (view.isShown()) {
				showProgress();
				progressPending = false;
			}
		}
		
		public FeedBackWebViewClient() {}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgress();
		}
	}
}
