/*
 * Shows one web page in an activity whose launch intent carries a title, a url and a title-bar
 * flag. onCreate2 sets the layout, then styles or hides the title bar from the url and flag, then
 * wires the web view's callbacks, creates the JavaScript bridge objects and loads the url. The
 * bridge objects kept in jsInterfaces are shared state: every later result, new-intent,
 * page-finished and destroy event is passed on to each of them. Back presses go to the web view
 * and its history before the activity finishes with RESULT_CANCELED.
 */
package com.evtanix.plat.kaihu.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.api.EventTracker;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.jsbridge.JsInterface;
import com.evtanix.plat.kaihu.sdk.jsbridge.KaihuOperJs;
import com.evtanix.plat.kaihu.sdk.view.ExpandWebView;
import com.evtanix.plat.kaihu.sdk.view.WebPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用web容器, 支持后退
 */
public class BrowserActivity extends BaseActivity implements WebPage.PageFinishedListener, WebPage.UrlOverrideListener,
        WebPage.ProgressListener, WebPage.ResourceInterceptor {

    /**
     * Title from the intent; while it is empty, onPageFinished shows the page's own title instead.
     */
    private String title;
    protected ExpandWebView webView;
    private boolean showTitleBar;
    /**
     * Holds only bridge objects that were created and attached to a non-null webView; emptied
     * before a rebuild and on destroy.
     */
    private List<JsInterface> jsInterfaces = new ArrayList<JsInterface>();

    /**
     * Shows the title bar by default; setupTitleBar and setupWebView read back the same three
     * extra keys.
     */
    public static Intent createIntent(Context con, String title, String url) {
        return createIntentWithTitleBar(con, title, url, true);
    }

    public static Intent createIntentWithTitleBar(Context con, String title, String url, boolean isShowTitleBar) {
        Intent intent = new Intent(con, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isShowTitleBar", isShowTitleBar);
        return intent;
    }

    private void initAll(Bundle savedInstanceState) {
        setupTitleBar();
        setupWebView(savedInstanceState);
    }

    /**
     * Each mapping row is a JavaScript name and a class; the class is built through its
     * no-argument constructor, given the web view and exposed to page scripts under that name. A
     * class that cannot be built is logged and skipped, and nothing is attached while webView is
     * null.
     */
    private void initJsInterfaces() {
        Object[][] mapping = getJsInterfaceMapping();
        int len = mapping.length;
        Logger.log("BrowserActivity", "len " + len);
        this.jsInterfaces.clear();
        for (int i = 0; i < len; i++) {
            String jsName = (String) mapping[i][0];
            Class<?> interfaceCls = (Class<?>) mapping[i][1];
            Logger.log("BrowserActivity", "jsName " + jsName + " cls " + interfaceCls.getName());
            try {
                JsInterface jsInterface = (JsInterface) interfaceCls.newInstance();
                if (webView != null) {
                    jsInterface.init(webView);
                    webView.addJavascriptInterface(jsInterface, jsName);
                    this.jsInterfaces.add(jsInterface);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subclasses can return more rows to expose extra bridges; the default exposes KaihuOperJs as
     * "android".
     */
    protected Object[][] getJsInterfaceMapping() {
        Object[][] mapping = { { "android", KaihuOperJs.class } };
        return mapping;
    }

    /**
     * The url takes precedence over the flag: an empty url finishes, "shownavbar=2" hides the bar,
     * and "shownavbar=1" styles it white even when isShowTitleBar is false. For example,
     * "page?shownavbar=1" with the flag false still shows a white bar. Only when neither marker is
     * present does a false flag hide it. The title text is set in every case.
     */
    protected void setupTitleBar() {
        Intent intent = getIntent();
        title = getIntentString("title");

        showTitleBar = getIntentBoolean("isShowTitleBar", true);
        String url = getStringFromIntent(intent, "url");
        if (TextUtils.isEmpty(url)) {
            finish();
        } else if (url.contains("shownavbar=2")) {
            setTitleBarVisibility(View.GONE);
        } else if (url.contains("shownavbar=1")) {
            findViewById(R.id.titleBar).setBackgroundColor(getResources().getColor(R.color.common_white_bg_color));
            TextView tvTitle = (TextView) findViewById(R.id.title);
            tvTitle.setTextColor(getResources().getColor(R.color.common_grey_text_color));
            TextView tvLeftBtn = (TextView) findViewById(R.id.backButton);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            Drawable leftBtnDrawable = ContextCompat.getDrawable(this, R.drawable.back_btn_bg_selector);
            // setCompoundDrawables does not size the drawable itself, so it is bounded to a
            // small_icon_size square here.
            leftBtnDrawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.small_icon_size), (int) getResources()
                    .getDimension(R.dimen.small_icon_size));
            tvLeftBtn.setCompoundDrawables(leftBtnDrawable, null, null, null);
        } else if (!showTitleBar) {
            setTitleBarVisibility(View.GONE);
        }
        setTitleText(title);
    }

    protected void setupWebView(Bundle savedInstanceState) {
        webView = (ExpandWebView) findViewById(R.id.webView);
        webView.setPageFinishedListener(this);
        webView.setProgressChangedListener(this);
        webView.setClickLinkListener(this);
        webView.setShouldInterceptRequestListener(this);
        // Page errors are reported only while the network is available, so failures while offline
        // are not logged.
        webView.setReceivedErrorListener(new WebPage.ErrorListener() {
            @Override
            public void onError(WebPage page, int errorCode, String description, String failingUrl) {
                if (AppUtils.isNetworkAvailable(BrowserActivity.this)) {
                    String pagePos = "BrowserActivity";
                    String errorMsg = String.format("%s: errorCode: %s  description: %s  failingUrl: %s", pagePos,
                            errorCode, description, failingUrl);
                    EventTracker.logError(BrowserActivity.this, "H5Error", "BrowserActivity", errorMsg, null);
                }
            }
        });


        // Bridges are attached before loadUrl so they already exist when the page's scripts first
        // run.
        initJsInterfaces();

        String initUrl = getIntentString("url");
        webView.loadUrl(initUrl);

        // On recreation from saved state, each bridge handles the activity's intent again.
        if (savedInstanceState != null) {
            for (JsInterface jsInterface : jsInterfaces) {
                jsInterface.handleIntent(getIntent());
            }
        }
    }

    @Override
    public void onBackKeyPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Returning true stops the web view from loading the url itself. A url containing
     * "videoList.html" is handed to an external ACTION_VIEW in a new task instead.
     */
    @Override
    public boolean shouldOverrideUrl(WebPage page, String url) {
        if (!TextUtils.isEmpty(url) && url.contains("videoList.html")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            openIntent(intent);
            return true;
        } else if (!TextUtils.isEmpty(url) && url.contains("action=sms")) {
            String smsReceiver = null;
            String smsContain = null;
            if (url.contains("action=sms")) {
                // The url is split on "^"; a segment starting with "receiver" or "content" keeps
                // the text after that word plus one separator character, so "receiver=123" gives
                // "123". The SMS is sent only when both parts are found, but the url is consumed
                // either way.
                String[] smsTexts = AppUtils.splitString(url, "^");
                for (String content : smsTexts) {
                    if (content.startsWith("receiver")) {
                        smsReceiver = content.substring("receiver".length() + 1);
                    } else if (content.startsWith("content")) {
                        smsContain = content.substring("content".length() + 1);
                    }
                }
                if (smsReceiver != null && smsContain != null && page != null) {
                    AppUtils.sendSms(this, smsReceiver, smsContain);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("BrowserActivity", "onActivityResult");
        // Results are passed on so bridges that started another activity receive its answer.
        for (JsInterface jsInterface : jsInterfaces) {
            jsInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bridges are notified before the list is cleared and the web view destroyed, while both
        // still exist.
        for (JsInterface jsInterface : jsInterfaces) {
            jsInterface.onDestory();
        }
        jsInterfaces.clear();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("BrowserActivity", "新浪微博:" + intent.toString());
        // Each bridge handles the activity's current intent.
        for (JsInterface jsInterface : jsInterfaces) {
            jsInterface.handleIntent(getIntent());
        }
    }

    @Override
    public void onPageFinished(WebPage page, String url) {
        // The close button appears only once the web view has history to leave, since back alone
        // would step through that history.
        if (webView.canGoBack()) {
            showLeftTextButton(R.string.kaihu_close);
        } else {
            setLeftTextButtonVisibility(View.GONE);
        }
        String pageTitle = page.getTitle();
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
            setTitleText(pageTitle);
        }
        for (JsInterface jsInterface : jsInterfaces) {
            jsInterface.onPageFinished(webView, url);
        }
    }

    @Override
    public void onProgressChanged(WebPage page, int newProgress) {
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // The window resizes around the soft keyboard and starts with the keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_browser);
        initAll(savedInstanceState);
    }

    @Override
    public void onBackPressed2() {
        // If the web view reports it handled the back press, the activity keeps the page.
        if (webView.handleBackPressed()) {
            return;
        }
        super.onBackPressed2();
    }

    /**
     * Returning null lets the web view load every resource normally.
     */
    @Override
    public android.webkit.WebResourceResponse interceptRequest(android.webkit.WebView view, String url) {
        return null;
    }
}
