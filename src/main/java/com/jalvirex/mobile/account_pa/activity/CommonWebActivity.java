/*
 * Hosts a web page inside a titled portrait screen, using a KHWebView that page scripts can reach
 * through a KHJsApi bridge and a title bar coloured from intent extras. The WebViewClient handles
 * each page start: it records URLs in historyUrls when customBack is set, exits the app on a close
 * marker, and renames the title from a "title" query parameter on pages marked KHAPPSDK. The
 * hardware back key and the title-bar back button lead to goBack or doFinish. These step back
 * through either historyUrls or the WebView's own history, and finally return the last URL as the
 * activity result. Links carrying the closeLoop marker are passed to another app through a
 * custom-scheme intent.
 */
package com.jalvirex.mobile.account_pa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.solvator.app.sdk.R;
import com.jalvirex.mobile.account_pa.js.KHJsApi;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.utils.PLogger;
import com.jalvirex.mobile.account_pa.utils.StatusBarUtil;
import com.jalvirex.mobile.account_pa.views.KHWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebActivity extends BaseWebActivity {

	// 通用webview
	// 查询页面
	private static String EVENT_ID03 = "03-开户进度查询结果页面";
	/**
	 * Labels sent with EVENT_ID03 through CommonUtil.TDOnEvent: 0301 when onCreate opens a
	 * queryStatus.html page, 0302 when the title-bar back button is pressed on such a page.
	 */
	private static String EVENT_LABEL0301 = "0301-页面停留";
	private static String EVENT_LABEL0302 = "0302-点击返回按钮";
	
	private static final String TAG = "CommonWebActivity";
	private TextView titleTextView;
	private String url;
	private LinearLayout backButton;
	private View titlebar;
	private FrameLayout mFrameLayout;
	private TextView setting;
	private TextView robotXiaoAn;
	private KHJsApi mKHJsApi;
	/**
	 * Set only in onCreate, from markers in the starting URL; later navigation never changes it,
	 * and it decides which history goBack uses.
	 */
	private boolean customBack = false;// 是否自定义后退处理
	/**
	 * Holds the URL-decoded address of the page last started. For KHAPPSDK pages, onPageStarted
	 * then trims it to the query part, so the back button's check sees only that part.
	 */
	private String startUrl = "";// 当前开始加载的链接
	/**
	 * Filled only while customBack is true, one entry per distinct URL (compared ignoring case) in
	 * first-visit order; goBack treats the last entry as the current page.
	 */
	private ArrayList<String> historyUrls = new ArrayList<String>();// 历史链接

	/**
	 * Passes the current WebView URL back as "loadedUrl" (empty string when there is none) with
	 * RESULT_OK. It then ends the whole app through BaseActivitry.exitApp when the title text
	 * equals "开户结果" ignoring case, and otherwise finishes only this screen.
	 */
	private void doFinish() {
		try {
			String currentUrl = mWebView.getUrl();
			if (TextUtils.isEmpty(currentUrl)) {
				currentUrl = "";
			}
			Intent intent = new Intent();
			intent.putExtra("loadedUrl", currentUrl);
			setResult(Activity.RESULT_OK, intent);

			if (titleTextView != null){
				if (titleTextView.getText().toString().equalsIgnoreCase("开户结果")){
					BaseActivitry.exitApp();
				}else {
					finish();
				}
			}else{
				finish();
			}
		} catch (Exception ex) {
			// 无影响继续执行
			ex.printStackTrace();
		}
	}

	/**
	 * Example with customBack and historyUrls [A, B, C]: C is the current page and is removed,
	 * then B is loaded. If C matches one of the login or help markers, B is also removed and A is
	 * loaded. With fewer than two entries, or an emptied list, the screen closes through doFinish.
	 */
	private void goBack() {
		PLogger.e(TAG, "goBack");
		if (customBack) {// 使用自定义后退链接
			if (historyUrls.size() > 1) {
				String urlTemp = historyUrls.get(historyUrls.size() - 1);
				// Pages matching these campaign markers close the screen at once instead of
				// stepping back.
				if (urlTemp
						.contains("https://qa-a.broker.example/omm/mobile/phonex/campaign/wwtyj/gou.html")
						|| urlTemp
								.contains("https://qa-a.broker.example/omm/mobile/phonex/campaign/wwtyj/index.html")) {
					doFinish();
					return;
				}
				if (urlTemp
						.contains("https://www.broker.example/omm/phonex/login_register.html")
						|| urlTemp
								.contains("https://www.broker.example/huodong/newtask/noLogin.html")
						|| urlTemp
								.contains("http://www.broker.example/beta/help/app58/third.shtml")
						|| urlTemp
								.contains("https://qa-a.broker.example/omm/mobile/phonex/campaign/wwtyj/gou.html")) {// login_register
					// remove(Object) drops the first equal entry; entries are unique, so this
					// removes the last one.
					historyUrls.remove(historyUrls
							.get(historyUrls.size() - 1));
				}
				historyUrls.remove(historyUrls
						.get(historyUrls.size() - 1));
				if (historyUrls.isEmpty()) {
					doFinish();
					return;
				}
				// Loading this entry fires onPageStarted again, but the URL is already listed, so
				// it is not appended a second time.
				mWebView.loadUrl(historyUrls.get(historyUrls.size() - 1));
			} else {
				doFinish();
			}

		} else {
			// Without customBack the WebView's own history is used, and the screen closes once
			// there is nothing left to go back to.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				doFinish();
			}
		}

	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.webview_layout_with_titlebar);
			mFrameLayout = (FrameLayout) findViewById(R.id.mainLayout);

			// Defaults to "" so the many contains checks below never run on null when the extra is
			// missing.
			url = getIntent().getStringExtra("url");
			if (url == null) {
				url = "";
			}

			if (!TextUtils.isEmpty(url) && url.contains("queryStatus.html")) {
				// 进入查询结果页面
				CommonUtil.TDOnEvent(this, EVENT_ID03, EVENT_LABEL0301);
			}

			if (url.contains("fromArea=WBAPPSDK")|| url.contains("http://www.broker.example/beta/help/app58/third.shtml") || url.contains("https://qa-a.broker.example/omm/mobile/openacc_end.html") || url.contains("https://qa-b.broker.example/omm/phonex/buy.html") || url.contains("https://www.broker.example/omm/phonex/login_register.html") || url.contains("https://qa-b.broker.example/omm/phonex/login_register.html")) {
				customBack = true;
			}

			backButton = findViewById(R.id.backbt);
			backButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Hides the soft keyboard only when a view has focus, because the window token
					// is taken from getCurrentFocus.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 隐藏软键盘
					if (imm.isActive() && getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					if (!TextUtils.isEmpty(url)
							&& url.contains("queryStatus.html")) {
						// //点击返回按钮
						CommonUtil.TDOnEvent(CommonWebActivity.this, EVENT_ID03,
								EVENT_LABEL0302);
					}
					// The title-bar button steps back through history only while startUrl holds
					// this help marker and closes the screen otherwise, whereas the hardware back
					// key always goes through goBack.
					if (startUrl.contains("http://www.broker.example/beta/help/app58")){
						goBack();
					}else{
						doFinish();
					}
				}
			});
			titlebar = findViewById(R.id.titlebar);

			titleTextView = (TextView) findViewById(R.id.title);
			String titleString = getIntent().getStringExtra("title");
			if (TextUtils.isEmpty(titleString)) {
				titleString = "";
			}
			titleTextView.setText(titleString);

			// 标题栏渐变色
			String startColor = getIntent().getStringExtra("startColor");
			String endColor = getIntent().getStringExtra("endColor");

			// With both colours given, a missing "#" is added (for example "af292e" becomes
			// "#af292e"). A left-to-right gradient is set when the background is a
			// GradientDrawable on API 16 or later; otherwise only the start colour is used. A
			// colour Color.parseColor cannot read throws and skips the rest of onCreate.
			if (!TextUtils.isEmpty(startColor)
					&& !TextUtils.isEmpty(endColor)) {

				if (!startColor.startsWith("#")) {
					startColor = "#" + startColor;
				}

				if (!endColor.startsWith("#")) {
					endColor = "#" + endColor;
				}

				Drawable bgDrawable = titlebar.getBackground();
				if (bgDrawable instanceof GradientDrawable) {
					GradientDrawable gradientDrawable = (GradientDrawable) bgDrawable;
					if (android.os.Build.VERSION.SDK_INT >= 16) {
						gradientDrawable
								.setOrientation(Orientation.LEFT_RIGHT);
						gradientDrawable
								.setColors(new int[] { Color
										.parseColor(startColor),
										Color.parseColor(endColor) });
					} else {
						PLogger.e(TAG, "系统版本："+android.os.Build.VERSION.SDK_INT);
						titlebar.setBackgroundColor(Color.parseColor(startColor));
					}
				} else {
					titlebar.setBackgroundColor(Color.parseColor(startColor));
				}
			} else {
				// With one colour or none, startColor (default "af292e") is applied as a solid
				// colour; endColor still goes to setStatusColor unchanged.
				if (TextUtils.isEmpty(startColor)) {
					startColor = "af292e";
				}

				if (!startColor.startsWith("#")) {
					startColor = "#" + startColor;
				}

				Drawable bgDrawable = titlebar.getBackground();
				if (bgDrawable instanceof GradientDrawable) {
					GradientDrawable gradientDrawable = (GradientDrawable) bgDrawable;
					gradientDrawable
							.setColor(Color.parseColor(startColor));
				} else {
					titlebar.setBackgroundColor(Color.parseColor(startColor));
				}
			}

			// The immersive window draws under the system bar, and fitsSystemWindows pads this
			// view by the inset. requestApplyInsets applies the padding now, then the view is
			// coloured from the same start and end values.
			View statusBar = findViewById(R.id.relative_layout_statusbar);
			StatusBarUtil.immersive(getWindow());
			//android:fitsSystemWindows="true"
			ViewCompat.setFitsSystemWindows(statusBar, true);
			ViewCompat.requestApplyInsets(statusBar);
			setStatusColor(startColor, endColor, statusBar);
			
			// The WebView is built from the application context and added to mFrameLayout in code
			// rather than in the layout.
			mWebView = new KHWebView(getApplicationContext());
			mKHJsApi = new KHJsApi(CommonWebActivity.this, CommonWebActivity.this, mWebView);
			// "jsObj" is the name page scripts use to call mKHJsApi.
			mWebView.addJavascriptInterface(mKHJsApi, "jsObj");

			WebSettings settings = mWebView.getSettings();
			settings.setJavaScriptEnabled(true);// 支持执行JS
			settings.setSavePassword(false); // 不保存密码
			settings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放。大视图模式
			settings.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题
			settings.setLoadsImagesAutomatically(true);// 自动加载图片
			settings.setRenderPriority(RenderPriority.HIGH); // 设置渲染优先级
			settings.setSupportZoom(false);
			//支持h5页面localStorage属性
			settings.setDomStorageEnabled(true);
			if (Build.VERSION.SDK_INT > 8) {
				mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}

			// Web 离线应用缓存
			final WebSettings wSet = mWebView.getSettings();
			// The offline app cache lives in a cache folder under the files directory and is
			// capped at 20 * 1024 * 1024 = 20971520 bytes.
			wSet.setAppCachePath(getFilesDir().getAbsolutePath() + "/cache/");// 设置
																				// 缓存
																				// 目录
			wSet.setAppCacheMaxSize(20 * 1024 * 1024); // 20 Mb
			wSet.setAppCacheEnabled(true); // 启用 本地 缓存

			mWebView.setWebChromeClient(new CommonChromeClient());
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Any SSL error cancels the load, so a page with a certificate problem is not
					// shown.
					handler.cancel();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					try {
						// On a decode failure the raw URL is kept as startUrl.
						startUrl = URLDecoder.decode(url);
					} catch (Exception e) {
						startUrl = url;
					}
					PLogger.e(TAG, "onPageStarted  url="+startUrl);
					boolean isSame = false;
					// The raw url, not the decoded startUrl, is stored and compared, so history
					// entries match what loadUrl later receives.
					if (customBack) {
						for (int i = 0; i < historyUrls.size(); i++) {
							if (historyUrls.get(i).equalsIgnoreCase(url)) {
								isSame = true;
							}
						}
						if (!isSame) {
							historyUrls.add(url);
						}
					}

					// closeAppPlugin is checked first; chat pages and any URL without KHAPPSDK
					// stop here, so title parsing runs only for KHAPPSDK pages.
					if (startUrl.contains("closeAppPlugin")){
						mWebView.stopLoading();
						BaseActivitry.exitApp();
						return;
					} else if (startUrl.contains("chat.broker.example") || startUrl.contains("chat-qa.broker.example")
							|| !startUrl.contains("KHAPPSDK")) {
						return;
					}

					// Keeps the text from "?" onward, or the whole string when there is no "?"
					// (indexOf gives -1, raised to 0). For example "a/p?x=1&title=Abc" becomes
					// "?x=1&title=Abc" and splits into "?x=1" and "title=Abc". A title given as
					// the first parameter arrives as "?title=..." and does not match.
					startUrl = startUrl.substring(Math.max(startUrl.indexOf("?"), 0),
							startUrl.length());

					String[] temp = startUrl.split("&");
					String newTitle = null;
					for (int i = 0; i < temp.length; i++) {
						// When several pieces match, the last one wins; its value is URL-decoded
						// before use.
						if (temp[i].matches("title=[\\s\\S]*")) {
							newTitle = temp[i].substring(
									temp[i].indexOf("=") + 1,
									temp[i].length());
							try {
								newTitle = URLDecoder.decode(newTitle);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if (newTitle != null) {
						titleTextView.setText(newTitle);
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Example: "P&title=Hi%20there&closeLoop=anelicaiapp" yields tempData
					// "P&title=Hi%20there", title "Hi there" and tempData "P". The intent URI then
					// carries "P" URL-encoded as url plus the Uri-encoded title.
					if (url.contains("closeLoop=anelicaiapp")) {
						String closeLoop = "&closeLoop=anelicaiapp";
						int indexCloseLoop = url.contains(closeLoop) ? url.indexOf(closeLoop) : url.indexOf("closeLoop=anelicaiapp");
						String tempData = url.substring(0, indexCloseLoop);
						int indexTitle = tempData.indexOf("&title=");
						String title = "";
						// A title at index 0 is ignored; 7 is the length of "&title=".
						if (indexTitle > 0) {
							title = tempData.substring(indexTitle + 7,
									tempData.length());
							try {
								title = URLDecoder.decode(title, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							tempData = tempData.substring(0, indexTitle);
						}
						StringBuffer sb = new StringBuffer(
								"anelicaiapp://www.broker.example/webv?url=");
						try {
							sb.append(URLEncoder.encode(tempData, "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (indexTitle > 0) {
							sb.append("&title=" + Uri.encode(title));
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
						// 验证是否有App响应Intent
						boolean isResolve = intent.resolveActivity(getPackageManager()) != null;
						// If no app can take the intent nothing is started, yet true is still
						// returned, so the WebView does not load the link either way.
						if (isResolve) {
							startActivity(intent);
							BaseActivitry.exitApp();
						}
						return true;
					}else{
						return false;
					}
				}
			});
			mFrameLayout.addView(mWebView);

			robotXiaoAn = (TextView) findViewById(R.id.xian_an_robot);
			setting = (TextView) findViewById(R.id.setting);
			// Listeners are attached only outside chat pages, and both views are hidden just below
			// in every case.
			if (!url.contains("chat.broker.example") && !url.contains("chat-qa.broker.example")) {
				robotXiaoAn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String phoneNum = mKHJsApi.getSpString("phoneNum");
						String appVersionName = CommonUtil.getAppVersionName(CommonWebActivity.this);
						// nextInt(900) + 100 gives a three-digit number from 100 to 999 as the
						// anonymous name's suffix.
						int num = new Random().nextInt(900) + 100;
						StringBuilder sb = new StringBuilder("http://chat.broker.example:8141/appim/talk?weAppNo=ZQ_APP_09&businessType=ZQ_APP&subBizType=&encryptStr=");
						// Fields after encryptStr are joined with "|", using the stored phone
						// number and the app version name.
						sb.append("clientImNo=").append(phoneNum).append("|")
								.append("customerNo=").append("|")
								.append("customerName=").append("匿名").append(num).append("|")
								.append("nickName=").append("示例券商开户-开户须知").append("|")
								.append("extraInfo=").append("开户须知").append("&appVersion=").append(appVersionName);

						mWebView.loadUrl(sb.toString());
					}
				});
				setting.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject jt = new JSONObject();
						try {
							// Sends callPhonePlugin a JSON object whose "tel" is a fixed service
							// number.
							jt.put("tel", "400-123-4567");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mKHJsApi.callPhonePlugin(null, null, jt.toString());
					}
				});
			}
			robotXiaoAn.setVisibility(View.GONE);
			setting.setVisibility(View.GONE);

			// The first page loads last, so the clients and the bridge are already in place when
			// it starts.
			mWebView.loadUrl(url);
		} catch (Exception e) {
			// Any exception during setup is printed and the remaining steps are skipped, leaving
			// the screen partly built.
			e.printStackTrace();
		}
	}

	/**
	 * Shows JavaScript alerts as non-cancelable native dialogs; result.confirm runs only from the
	 * button, so the page's alert call waits until it is pressed, and returning true marks the
	 * alert as handled.
	 */
	class CommonChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					CommonWebActivity.this);
			builder.setTitle("信息确认");
			builder.setMessage(message);
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}
	
	/**
	 * The WebView is detached from its parent before destroy, and any error thrown by destroy is
	 * ignored.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mWebView != null) {
			ViewParent parent = mWebView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(mWebView);
			}
			try {
				mWebView.destroy();
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * The back key is always consumed and sent to goBack; every other key gets the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 返回键
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
