/*
 * Hosts one web page in the base layout. A static factory packs title, url and flags into the
 * intent, onInitContent inflates the browser layout, and parseIntentArgs styles the title bar from
 * the url. setupWebView wires the listeners, registers the JavaScript interfaces from
 * getJsInterfaceTable and loads the url. The created interfaces, kept in jsInterfaces, get
 * activity results, new intents, page-finished and destroy callbacks. Back walks the web history
 * before cancelling the page, while the right button, shown as close once there is history,
 * cancels it at once.
 */
package com.evtanix.plat.kaihu.activity;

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

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.jsbridge.JsInterface;
import com.evtanix.plat.kaihu.jsbridge.KaiHuJsBridgeMgr;
import com.evtanix.plat.kaihu.jsbridge.KaihuOperJs;
import com.evtanix.plat.kaihu.jsbridge.ThsKaihuJs;
import com.evtanix.plat.kaihu.support.SwitchConfig;
import com.evtanix.plat.kaihu.model.Share;
import com.evtanix.plat.kaihu.model.TgDetail;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.view.ExpandWebView;
import com.evtanix.plat.kaihu.view.WebContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 内嵌网页的容器activity
 */
public class BrowserActivity extends BaseActivity implements WebContainer.PageFinishedListener,
        WebContainer.ClickLinkListener, WebContainer.ProgressListener, WebContainer.ShouldInterceptListener {
    /**
     * Found in setupWebView and null until then; onBackAction and onPageFinished rely on setup
     * having run.
     */
    protected ExpandWebView webView;
    /**
     * From the isShowTitleBar extra, default true; applied only when the url carries no shownavbar
     * setting.
     */
    private boolean showTitleBar;

    /**
     * Interfaces successfully created and registered in initJsInterfaces; cleared in onDestroy
     * after each got onDestory.
     */
    private List<JsInterface> jsInterfaces = new ArrayList<JsInterface>();
    /**
     * Title from the intent; when it is empty, onPageFinished shows the page's own title instead.
     */
    private String title;

    /**
     * 启动activity的intent
     */
    public static Intent createIntent(Context con, String title, String url) {
        // Same as createIntentWithTitleBar with the title bar shown.
        return createIntentWithTitleBar(con, title, url, true);
    }

    /**
     * The H5 opening page with the phone typed on H5PhoneActi and the store (branch) url it chose.
     */
    public static Intent createIntent(Context con, String title, String url, String phone, String storeUrl) {
        Intent intent = createIntent(con, title, url);
        intent.putExtra("phone", phone);
        intent.putExtra("storeUrl", storeUrl);
        return intent;
    }

    /**
     * As above, with the referrer under the extras TgDetail.newObj reads (tgId, qsId, sourceId,
     * tgName, tgYybId); a null referrer adds none.
     */
    public static Intent createIntentWithTgDetail(Context con, String title, String url, String phone,
                                                  String storeUrl, TgDetail tgDetail) {
        Intent intent = createIntent(con, title, url, phone, storeUrl);
        if (tgDetail != null) {
            intent.putExtra("tgId", tgDetail.getTgId());
            intent.putExtra("qsId", tgDetail.getQsId());
            intent.putExtra("sourceId", tgDetail.getSourceId());
            intent.putExtra("tgName", tgDetail.getTgName());
            intent.putExtra("tgYybId", tgDetail.getTgYybId());
        }
        return intent;
    }

    public static Intent createShareIntent(Context con, String title, String url, Share share, String from) {
        Intent intent = new Intent(con, BrowserActivity.class);
        intent.putExtra("title", title);

        // Appends showShareBtn=true with the right separator: "a.html" becomes
        // "a.html?showShareBtn=true", "a.html?x=1" becomes "a.html?x=1&showShareBtn=true"; an
        // empty or null url is stored unchanged. No isShowTitleBar extra is set, so the bar
        // defaults to shown.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url += "&showShareBtn=true";
            } else {
                url += "?showShareBtn=true";
            }
        }
        intent.putExtra("url", url);
        intent.putExtra("share", share);
        return intent;
    }

    public static Intent createIntentWithTitleBar(Context con, String title, String url, boolean isShowTitleBar) {
        Intent intent = new Intent(con, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isShowTitleBar", isShowTitleBar);
        return intent;
    }

    private void initJsInterfaces() {
        // Each table row is {name, class}: the class is created through its no-arg constructor,
        // bound to webView and exposed to the page under the name. A class that cannot be
        // instantiated is printed and skipped, and the list is cleared first so a repeat call
        // keeps no old entries.
        KaiHuJsBridgeMgr.getInstance().setExpandWebView(webView);
        Object[][] table = getJsInterfaceTable();
        int len = table.length;
        KaiHuLogger.debug("BrowserActivity", "len " + len);
        jsInterfaces.clear();
        for (int i = 0; i < len; ++i) {
            String jsName = (String) table[i][0];
            Class cls = (Class) table[i][1];
            KaiHuLogger.debug("BrowserActivity", "jsName " + jsName + " cls " + cls.getName());
            try {
                JsInterface jsInterface = (JsInterface) cls.newInstance();
                if (webView != null) {
                    jsInterface.init(webView);
                    webView.addJsInterface(jsInterface, jsName);
                    jsInterfaces.add(jsInterface);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Intent arguments are read before the web view is set up, since setupWebView loads the url.
     */
    private void initContent(Bundle savedInstanceState) {
        parseIntentArgs();
        setupWebView(savedInstanceState);
    }

    @Override
    public void onBackAction() {
        // Goes back one page in the web history; with none left, the page closes with
        // RESULT_CANCELED. This replaces the base backType handling.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onRightClick() {
        // The right button is the close action shown by onPageFinished, so it cancels the page
        // without walking the history.
        setResult(RESULT_CANCELED);
        finish();
    }

    protected Object[][] getJsInterfaceTable() {
        // With login enabled the page gets both the android and thskaihu interfaces, otherwise
        // only android.
        boolean isLoginEnableFlag = SwitchConfig.isLoginEnabledStatic(this);
        Object[][] jsInterfaces = isLoginEnableFlag ? new Object[][]{
                {"android", KaihuOperJs.class},
                {"thskaihu", ThsKaihuJs.class}} : new Object[][]{{"android", KaihuOperJs.class},};
        return jsInterfaces;
    }

    protected void parseIntentArgs() {
        Intent intent = getIntent();

        title = getStringParam("title");
        showTitleBar = getBooleanParam("isShowTitleBar", true);

        String url = getStringExtraSafe(intent, "url");
        if (TextUtils.isEmpty(url)) {// 链接不能为空，否则没意义
            finish();
        } else if (url.contains("shownavbar=2")) {
            setTitleVisibility(View.GONE);
        } else if (url.contains("shownavbar=1")) {
            findViewById(R.id.titleLayout).setBackgroundColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.midTxt)).setTextColor(getResources().getColor(R.color.kaihu_ff555555));
            TextView backView = ((TextView) findViewById(R.id.leftTextView));
            findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            // The browser back arrow is sized to a 32dip square, because setCompoundDrawables
            // draws with the bounds already set on the drawable.
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.kaihu_back_title_browser);
            drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dimen_32_dip), (int) getResources().getDimension(R.dimen.dimen_32_dip));
            backView.setCompoundDrawables(drawable, null, null, null);
        } else if (!showTitleBar) {
            setTitleVisibility(View.GONE);
        }

        setMidText(title);
    }

    protected void setupWebView(Bundle savedInstanceState) {

        webView = (ExpandWebView) findViewById(R.id.expand_webview);
        webView.setActivity(this);
        webView.setPageFinishedListener(this);
        webView.setProgressListener(this);
        webView.setClickLinkListener(this);
        webView.setInterceptListener(this);
        webView.setReceivedErrorListener(new WebContainer.ReceivedErrorListener() {
            @Override
            public void onReceivedError(WebContainer view, int errorCode, String description, String failingUrl) {
                // Load errors are recorded only while the network is available, so offline
                // failures are not reported as H5 errors.
                boolean isNetworkAvailable = CommonUtil.isNetworkAvailable(BrowserActivity.this);
                if (isNetworkAvailable) {
                    String errorMessage = String.format("BrowserActivity: errorCode: %s  description: %s  failingUrl: %s", errorCode, description, failingUrl);
                    StatUtil.recordError(BrowserActivity.this, "H5Error", "BrowserActivity", errorMessage, null);
                }
            }
        });
        // Interfaces are registered before loadUrl, so the first page loads with them in place.
        initJsInterfaces();

        String url = getStringParam("url");

        webView.loadUrl(url);

        // On recreation from saved state, each interface handles the intent again.
        if (savedInstanceState != null) {
            for (JsInterface jsInterface : jsInterfaces) {
                jsInterface.handleIntent(getIntent());
            }
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onInitContent(Bundle savedInstanceState) {
        super.onInitContent(savedInstanceState);
        // The keyboard starts hidden and the window resizes for it. The browser layout is then
        // added into contentLayout through the base setContentView override, and it must be in
        // place before setupWebView looks up the web view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.kaihu_page_browser);

        initContent(savedInstanceState);
    }

    @Override
    public void onBackPressedAction() {
        // The web view may consume back first; otherwise the base path runs onBackAction, which
        // this class overrides to walk the history.
        if (webView.handleBackPressed()) {
            return;
        }

        super.onBackPressedAction();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KaiHuLogger.debug("BrowserActivity", "onActivityResult");
        // After the base class forwards the result to its fragments, each interface and then the
        // web view receive it.
        for (JsInterface jsInterface : jsInterfaces) {
            jsInterface.onActivityResult(requestCode, resultCode, data);
        }

        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The base teardown runs first, then each interface is told and the list cleared, and the
        // web view is released last.
        super.onDestroy();

        for (JsInterface jsInterface : jsInterfaces) {
            jsInterface.onDestory();
        }

        jsInterfaces.clear();
        if (webView != null) {
            webView.release();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KaiHuLogger.debug("BrowserActivity", "新浪微博:" + intent.toString());
        // Each interface is given the activity's intent to handle.
        for (JsInterface jsInterface : jsInterfaces) {
            jsInterface.handleIntent(getIntent());
        }
    }

    @Override
    public void onPageFinished(WebContainer view, String url) {
        // Once there is history, the right button shows the close text; on the first page it is
        // hidden.
        if (webView.canGoBack()) {
            setRightText(R.string.kaihu_close);
        } else {
            setRightVisibility(View.GONE);
        }
        String pageTitle = view.getTitle();
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
            setMidText(pageTitle);
        }

        for (JsInterface jsInterface : jsInterfaces) {
            jsInterface.onPageFinished(webView, url);
        }
    }

    @Override
    public void onProgressChanged(WebContainer view, int newProgress) {
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returns null for every request, so no response is substituted.
        return null;
    }

    @Override
    public boolean onClickLink(WebContainer mWebContainer, String url) {
        // Links to videoList.html open outside in a new task through ACTION_VIEW and are consumed;
        // any other link without action=sms returns false and is left to the web view.
        if (!TextUtils.isEmpty(url) && url.contains("videoList.html")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            startIntent(intent);
            return true;
        }
        if (TextUtils.isEmpty(url) || !url.contains("action=sms")) {
            return false;
        }
        if (url.contains("action=sms")) {
            // The url is split on ^, and each piece starting with receiver or content gives the
            // text after the name and one separator. Example:
            // "...action=sms^receiver=123^content=hi" yields receiver "123" and content "hi". The
            // SMS is sent only when both were found, but the link is consumed either way.
            String[] split = CommonUtil.splitString(url, "^");
            String receiver = null;
            String content = null;
            for (String value : split) {
                if (value.startsWith("receiver")) {
                    receiver = value.substring("receiver".length() + 1);
                } else if (value.startsWith("content")) {
                    content = value.substring("content".length() + 1);
                }
            }
            if (receiver != null && content != null && mWebContainer != null) {
                CommonUtil.sendSms(this, receiver, content);
            }

        }
        return true;
    }
}
