/*
 * Hosts a WebView with an overlaid loading/error panel, and wires page loading, JavaScript calls,
 * cookies, permissions and link handling through it. The constructor builds both child views, then
 * configures the WebView's settings, user agent and clients. Before each load, `syncCookies`
 * copies the signed-in account's cookies for the target host. Callbacks from the inner
 * `PageWebViewClient` and `MyWebChromeClient` toggle the overlay and forward events to the
 * optional listeners set on this view. Calling `destroy` tears the WebView down and nulls it, so
 * the null-guarded methods do nothing afterwards.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.evtanix.permission.requester.PermissionResult;
import com.evtanix.permission.requester.PermissionResultListener;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.sdk.activity.ConfigActivity;
import com.evtanix.plat.kaihu.sdk.component.LoadingPager;
import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.sdk.permission.PermissionUtils;
import com.evtanix.plat.kaihu.sdk.keyboard.BaseKeyboard;
import com.evtanix.plat.kaihu.sdk.manager.BuryPointManager;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.FileUtils;
import com.evtanix.plat.kaihu.sdk.util.IntentUtil;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.util.ToastUtils;
import com.evtanix.plat.kaihu.sdk.manager.ActivityMgr;
import com.evtanix.plat.kaihu.sdk.model.ThsAccount;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("SetJavaScriptEnabled")
public class ExpandWebView extends RelativeLayout implements WebPage, View.OnClickListener {

    /**
     * Set to null by `releaseWebView`; methods that check it for null become no-ops once the view
     * is destroyed.
     */
    private ObserveWebView webView;
    private LoadingPager loadingPager;

    private Context context;
    /**
     * Receives `onDestroy` and is then dropped when `destroy` runs.
     */
    private BaseKeyboard lifecycle;

    private WebPage.BackPressedListener backListener;
    private PageFinishedListener pageFinishedListener;
    private UrlOverrideListener clickLinkListener;
    private ErrorListener errorListener;
    private ProgressListener progressListener;

    private QsManager userManager;

    /**
     * Consulted by `shouldInterceptRequest` only after the host allow-list check has passed over a
     * request.
     */
    private ResourceInterceptor interceptListener;

    private boolean loaded = false;
    /**
     * Host of the URL most recently passed to `loadUrl`. Links to this same host get their cookies
     * synced again before the WebView follows them.
     */
    private String pageHost;

    public ExpandWebView(Context context) {
        this(context, null);
    }

    public ExpandWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        userManager = QsManager.getInstance();
        // `initViews` must run first, because `initWebSettings` reads and configures the `webView`
        // that it creates.
        initViews();
        initWebSettings();
    }

    /**
     * Once the panel is showing the error page, it stays visible here, so later progress or
     * page-finished callbacks cannot hide the error page.
     */
    private void hideLoading() {
        if (!loadingPager.isErrorPage()) {
            loadingPager.setVisibility(GONE);
        }
    }

    private void showErrorPage() {
        loadingPager.setVisibility(VISIBLE);
        loadingPager.showLoadingPager(2, "");
    }

    /**
     * Called on every load and on refresh-button taps, so the overlay covers the WebView until
     * progress passes 10 or the page finishes.
     */
    private void showLoading() {
        loadingPager.setVisibility(VISIBLE);
        String loadingText = getContext().getString(R.string.ths_sdk_loading_pager_waiting_text);
        loadingPager.showLoadingPager(3, loadingText, R.color.kaihu_ths_secondary_blue);
    }

    /**
     * Writes the current account's cookies into the shared `CookieManager` for the URL's host
     * only. Anonymous (non-formal) users get no cookies. For example, a cookie map of
     * {"userid":"42"} becomes the cookie string "userid=42", set for that host.
     */
    public static void syncCookies(Context context, String url) {
        String host = Uri.parse(url).getHost();
        Logger.d("ExpandWebView", "syncCookies url " + host);
        // URLs without a host, such as `data:` or a malformed string, are skipped before any
        // cookie work begins.
        if (TextUtils.isEmpty(host)) {
            return;
        }
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        Map<String, String> cookies = new HashMap<>();

        if (QsManager.getInstance().isFormalUser()) {
            ThsAccount account = QsManager.getInstance().getAccount();
            // The account's full cookie map wins; a bare `userid` taken from the uid is used only
            // when the account has no map at all.
            Map<String, String> tmp = account.getCookieMap();
            if (tmp != null) {
                cookies.putAll(tmp);
            } else {
                String uid = account.getUid();
                if (!TextUtils.isEmpty(uid)) {
                    cookies.put("userid", uid);
                }
            }
        }

        Set<String> keys = cookies.keySet();
        for (String key : keys) {
            String value = cookies.get(key);
            // Entries with an empty key or value are dropped rather than written as "key=" or
            // "=value".
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            String format = String.format("%s=%s", key, value);
            cookieManager.setCookie(host, format);
        }

        // Flushes the cookies that were just set so that the WebView sees them on the load that
        // follows.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Detaches and destroys the WebView in an order that stops further work: it removes the view
     * from the layout, stops loading, clears the clients so no late callbacks reach this object,
     * then destroys it.
     */
    private void releaseWebView() {
        if (webView != null) {
            removeAllViews();
            webView.stopLoading();
            webView.removeAllViews();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    private void initViews() {
        webView = new ObserveWebView(context);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        loadingPager = new LoadingPager(getContext());
        // The refresh button inside the loading panel routes to `onClick`, which shows loading
        // again and reloads.
        loadingPager.findViewById(R.id.ths_sdk_error_refresh).setOnClickListener(this);
        loadingPager.setVisibility(GONE);

        LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(webView, webViewParams);
        // Added after the WebView so that it draws on top and fully covers the page while it is
        // visible.
        addView(loadingPager, progressParams);
    }

    public void setScrollChangedListener(WebPage.PageEventListener listener) {
        webView.setScrollListener(listener);
    }

    public void setShouldInterceptRequestListener(ResourceInterceptor webResourceInterceptor) {
        interceptListener = webResourceInterceptor;
    }

    /**
     * Builds the user agent and turns on JavaScript, DOM storage, database and file-URL access,
     * then installs this class's clients and clears the cache.
     */
    @SuppressLint("NewApi")
    public void initWebSettings() {
        // Skipped in the layout editor, where the account and app-version lookups are not
        // available.
        if(isInEditMode()){
            return;
        }
        String suffix = "_" + AppUtils.getVersionName(this.context);
        // The result is the default agent plus "_kaihu_<versionName>". For a formal user, "
        // userid/<id>" is appended too, e.g. "..._kaihu_<versionName> userid/42".
        String agent = webView.getSettings().getUserAgentString() + "_kaihu" + suffix;
        if(QsManager.getInstance().isFormalUser()){
            ThsAccount account = QsManager.getInstance().getAccount();
            Map<String, String> cookieMap = account.getCookieMap();
            // Prefers the `userid` entry in the cookie map and falls back to the account uid,
            // which mirrors the cookie fallback in `syncCookies`.
            if (cookieMap != null && cookieMap.containsKey("userid")) {
                agent += " userid/" + cookieMap.get("userid");
            }else {
                String uid = account.getUid();
                if (!TextUtils.isEmpty(uid)) {
                    agent += " userid/" + uid;
                }
            }
            Logger.i("ExpandWebView", agent);
        }

        if(Build.VERSION.SDK_INT >= 19) {
            // Remote debugging of web contents follows the `SdkConfigFlags.checkLoginEnabled`
            // flag. The setting is global, so it affects every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(SdkConfigFlags.checkLoginEnabled(this.context));
        }
        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }
        webView.getSettings().setUserAgentString(agent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // These clients drive the loading overlay, bridge-script injection, interception and
        // permission handling described on their own classes.
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.clearCache(true);
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public View getView() {
        return this;
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public boolean canGoBack() {
        if (webView != null) {
            Logger.d("ExpandWebView", "webview canGoBack=" + webView.canGoBack());
            return webView.canGoBack();
        }
        return false;
    }

    @Override
    public void loadJavascript(String methodname, String result) {
        if (webView == null) {
            return;
        }
        // Wraps the argument as a single-quoted JS string literal. For example, method "cb" with
        // result "it's" produces the code cb('it\'s').
        String code = methodname + "('" + escapeJsString(result) + "')";
        evaluateJavascript(code);
    }

    /**
     * Escapes characters that would end or break a single-quoted JS literal. The line and
     * paragraph separators U+2028 and U+2029 are included because older JavaScript engines treat
     * them as line terminators.
     */
    private static String escapeJsString(String s) {
        if (s == null) {
            return null;
        }
        // Backslashes must be escaped first; otherwise the backslashes added for quotes and
        // newlines would be doubled again.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace(String.valueOf((char) 0x2028), "\\u2028").replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ths_sdk_error_refresh) {
            showLoading();
            reload();
        }
    }

    public void loadRichText(String richtext) {
        loadRichTextWithBaseUrl(null, richtext, "text/html", "utf-8", null);
    }

    /**
     * Empty or null data is ignored, so no load starts and the loading panel is not shown.
     */
    public void loadRichTextWithBaseUrl(String baseUrl, String data, String mimeType,
                                        String encoding, String historyUrl) {
        Logger.d("ExpandWebView", "rich_text = " + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);

        if (!loaded) {
            showLoading();
        }
    }

    public void evaluateJavascript(String javascript) {
        if (webView == null) {
            return;
        }
        // Before KitKat there is no `evaluateJavascript`, so the code runs through a `javascript:`
        // URL and any result is discarded.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:" + javascript);
        } else {
            webView.evaluateJavascript(javascript, null);
        }
    }

    /**
     * The cookie sync and the `pageHost` update both happen before loading starts, so the first
     * request and any same-host links carry the account cookies.
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url) || webView == null) {
            return;
        }
        Logger.d("ExpandWebView", "loadUrl=" + url);
        syncCookies(this.context, url);
        pageHost = Uri.parse(url).getHost();
        // When the feature flag is on, bundled asset pages are read as text and loaded as HTML
        // data with a null base URL, instead of through the file URL.
        if (url.startsWith("file:///android_asset/") && FeatureFlags.isEnabled()) {
            String assetName = url.replace("file:///android_asset/", "");
            String content = FileUtils.readAssetAsString(this.context, assetName);
            loadRichText(content);
        } else {
            webView.loadUrl(url);
        }
        if (!loaded) {
            showLoading();
        }
    }

    /**
     * Returns false when no back listener is set, leaving the back press to the caller.
     */
    public boolean handleBackPressed() {
        if (backListener != null) {
            return backListener.onBackPressed();
        }
        return false;
    }

    /**
     * The back listener is cleared first so a back press during teardown is not forwarded; the
     * WebView is then released and the lifecycle object notified.
     */
    public void destroy() {
        backListener = null;
        releaseWebView();
        if (lifecycle != null) {
            lifecycle.onDestroy();
            lifecycle = null;
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void setClickLinkListener(UrlOverrideListener listener) {
        clickLinkListener = listener;
    }

    public void setPageFinishedListener(PageFinishedListener listener) {
        pageFinishedListener = listener;
    }

    public void setProgressChangedListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setReceivedErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * A WebView that reports scrolling to the bottom to a listener and opens `ConfigActivity`
     * after a burst of quick taps near its top edge.
     */
    public static class ObserveWebView extends WebView {

        /**
         * Number of quick consecutive taps in the top strip that opens `ConfigActivity`.
         */
        private static int clickThreshold = 8;

        private WebPage.PageEventListener scrollListener;

        private long lastClickTime;
        private int clickCount;

        public ObserveWebView(Context context) {
            super(context);
            init();
        }

        public ObserveWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            setOverScrollMode(OVER_SCROLL_NEVER);
            // Only on Android N with the feature flag on, long presses are consumed, which stops
            // the WebView's own long-press handling.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N && FeatureFlags.isEnabled()) {
                setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }
        }

        /**
         * Counts presses in the top 150 pixels. A press more than 500 ms after the previous one
         * restarts the count at 1, and a quicker press adds one. Example: eight presses each 300
         * ms apart count 1 through 8, and the eighth starts `ConfigActivity` and resets the count
         * to 0.
         */
        private void handleClick(MotionEvent event) {
            int action = event.getAction();
            float y = event.getY();
            if (y < 150 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)) {
                long now = SystemClock.elapsedRealtime();
                long interval = now - lastClickTime;
                if (interval > 500) {
                    clickCount = 1;
                } else {
                    clickCount++;

                    if (clickCount >= clickThreshold) {
                        IntentUtil.startActivityClass(getContext(), ConfigActivity.class);
                        clickCount = 0;
                    }
                }
                // Updated on every press in the strip, so the 500 ms gap is measured between
                // neighbouring presses, not from the first press.
                lastClickTime = now;
                Logger.i("ExpandWebView", "\tinterval:" + interval + "\tclickTimes" + clickCount);
            }
        }

        public void setScrollListener(WebPage.PageEventListener scrollListener) {
            this.scrollListener = scrollListener;
        }


        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (scrollListener != null) {
                if (l == oldl && t != oldt) {
                    if (!ViewCompat.canScrollVertically(this, 1)) {
                        scrollListener.onPageEvent();
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Press counting only observes events; the WebView still receives and handles every
            // touch.
            handleClick(event);
            return super.onTouchEvent(event);
        }
    }

    /**
     * Shows JS alerts in the SDK's own dialog, gates WebRTC permission requests, and hides the
     * loading panel as progress rises.
     */
    private class MyWebChromeClient extends WebChromeClient{

        /**
         * Asks for runtime permissions through the activity at the top of the stack. The web
         * request is granted every resource it asked for only when all permissions were granted;
         * otherwise it is denied and a toast is shown.
         */
        private void requestPermission(final PermissionRequest permissionRequest) {
            PermissionResultListener permissionResultListener = new PermissionResultListener() {
                @Override
                public void onResult(@NonNull PermissionResult permissionResult) {
                    if (permissionResult.isAllGranted()) {
                        permissionRequest.grant(permissionRequest.getResources());
                    } else {
                        permissionRequest.deny();
                        ToastUtils.showToast(getContext(), getContext().getString(R.string.ths_sdk_webrtc_permission_toast));
                    }
                }
            };
            PermissionUtils.requestPermissions(ActivityMgr.getInstance().getStackTopActivity(), permissionResultListener);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            ConfirmDialog dialog = new ConfirmDialog(context, true);
            dialog.setMessageText(message);
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.ths_sdk_dialog_ok_text, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPermissionRequest(final PermissionRequest permissionRequest) {
            // Only when WebRTC is enabled and the API level is at least Lollipop is the request
            // handled here; in every other case it falls back to the default handling.
            if (QsManager.getInstance().isWebrtcEnabled(getContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && permissionRequest != null) {
                // Posted to this view's message queue so the permission flow starts on the UI
                // thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestPermission(permissionRequest);
                    }
                });
                return;
            }
            super.onPermissionRequest(permissionRequest);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger.d("ExpandWebView", "onProgressChanged " + newProgress);
            // Any progress above 10 removes the loading panel, unless the error page is showing,
            // so partially loaded pages become visible early.
            if (newProgress > 10) {
                hideLoading();
            }
            if (progressListener != null) {
                progressListener.onProgressChanged(ExpandWebView.this, newProgress);
            }
        }
    }

    /**
     * Injects the JS bridge after each page finishes, reports errors, cancels SSL failures, routes
     * links and non-web schemes, and screens resource requests.
     */
    class PageWebViewClient extends WebViewClient {

        /**
         * Cached bridge script. An empty result is not cached, so the asset is read again on the
         * next page finish.
         */
        private String jsBridgeScript;

        /**
         * Reads the whole asset in one read sized by `available()` and decodes it with the
         * platform charset. It returns an empty string if opening or reading throws.
         */
        private String readAsset(String name) {
            try {
                InputStream inputStream = context.getAssets().open(name);
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String text = new String(buffer);
                return text;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        @SuppressLint("NewApi")
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(webView == null){
                return;
            }
            Logger.i("ExpandWebView", "onPageFinished url " + url);
            // The script is injected after every page finish, because each new document loses the
            // previous page's JavaScript state.
            if (TextUtils.isEmpty(jsBridgeScript)) {
                jsBridgeScript = readAsset("KaiHuWebViewJavascriptBridge.js");
            }
            evaluateJavascript(jsBridgeScript);
            if (pageFinishedListener != null) {
                pageFinishedListener.onPageFinished(ExpandWebView.this, url);
            }
            // Runs after the listener is called, so listeners see the page while the loading panel
            // is still up.
            hideLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.d("ExpandWebView", "onPageStarted");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.e("ExpandWebView", "onReceivedError " + errorCode + " failingUrl " + failingUrl);
            if (errorListener != null) {
                errorListener.onError(ExpandWebView.this, errorCode, description, failingUrl);
            }
            showErrorPage();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.d("ExpandWebView", "onReceivedSslError: " + error.toString());
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Funnels the request-object callback into the string overload so both API levels
            // share one interception path.
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("ExpandWebView", "shouldOverrideUrlLoading " + url);
            if(TextUtils.isEmpty(url)){
                return false;
            }
            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("file")) {
                // Only links to the same host as the last `loadUrl` get a fresh cookie sync.
                if (TextUtils.equals(Uri.parse(url).getHost(), pageHost)) {
                    syncCookies(context, url);
                }
                if (clickLinkListener != null) {
                    return clickLinkListener.shouldOverrideUrl(ExpandWebView.this, url);
                }
                // webview do loadurl
                return false;
            } else if (url.startsWith("tel:")) {
                // The decoded URL loses the 4-character "tel:" prefix and all '-' and '+' signs.
                // For example, "tel:%2B86-10-1234" becomes "86101234".
                url = URLDecoder.decode(url);
                String phone = url.substring(4);
                phone = phone.replace("-", "");
                phone = phone.replace("+", "");
                Logger.d("ExpandWebView", "phone=" + phone);
                if (!TextUtils.isEmpty(phone)) {
                    AppUtils.showCallDialog(context, phone);
                } else {
                    // A `tel:` link with no digits left is handed back to the WebView.
                    return false;
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                PackageManager packageManager = context.getPackageManager();
                // If no activity can handle the scheme, false lets the WebView try the URL itself.
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) {
                    IntentUtil.startIntent(context, intent);
                } else {
                    return false;
                }
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, final String url) {
            Logger.d("ExpandWebView", "shouldInterceptRequest " + url);
            // Requests whose URL contains this fixed host string are logged through
            // `BuryPointManager` but still continue through the checks below.
            if (url.contains("stat.10jqka.com.cn")) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        BuryPointManager.getInstance().log(1, url);
                    }
                });
            }

            Uri uri = Uri.parse(url);
            if (uri != null) {
                String host = uri.getHost();
                // Hosts on the allow-list get an empty response with no MIME type, encoding or
                // data, so the WebView never fetches them and the custom interceptor is not
                // consulted.
                if (userManager.isIpWhitelisted(host)) {
                    return new WebResourceResponse(null, null, null);
                }
            }
            if (interceptListener != null) {
                return interceptListener.interceptRequest(webView, url);
            }
            // With no interceptor set, the default behaviour lets the WebView load the resource
            // normally.
            return super.shouldInterceptRequest(webView, url);
        }
    }
}
