/*
 * Hosts a WebView under a full-size loading pager, configures the WebView, forwards page events to
 * listeners and connects HTML file inputs to camera, video-recorder, album and file-picker
 * activities. A file request from the page is stored in fileCallback or fileCallbacks, and
 * startFileChooser then picks either direct capture (permission first, then an activity), the
 * two-button picker dialog, or the system content picker. The hosting activity must call
 * setActivity before any capture path runs and must forward onActivityResult, which answers the
 * stored callback and clears it. Each load shows the pager unless loadingEnabled is set; progress
 * above 10, page finish and load errors change the pager, and release destroys the WebView.
 */
package com.evtanix.plat.kaihu.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.evtanix.permission.requester.PermissionResult;
import com.evtanix.permission.requester.PermissionResultListener;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.ConfigActivity;
import com.evtanix.plat.kaihu.activity.TakePhotoActivity;
import com.evtanix.plat.kaihu.activity.khstep.video.TextVideoRecordActi;
import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.component.LoadingPager;
import com.evtanix.plat.kaihu.support.BuryPointOverlay;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.SwitchConfig;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.ImageUtils;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.PermissionUtils;
import com.evtanix.plat.kaihu.util.ToastUtil;
import com.evtanix.plat.kaihu.util.keyboard.DialogKeyboardController;
import com.evtanix.plat.kaihu.util.keyboard.KeyboardController;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.List;

/**
 * The web view is added first and the pager second, both at full size, so the pager draws over the
 * page while it is visible.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ExpandWebView extends RelativeLayout implements WebContainer, View.OnClickListener {

    /**
     * Set to null by releaseWebView; methods that check it for null do nothing after release.
     */
    private ObserveWebView webView;
    /**
     * Single-URI callback from the openFileChooser overloads; resetFileCallbacks and
     * onActivityResult check it before fileCallbacks and clear it after answering.
     */
    ValueCallback<Uri> fileCallback;
    /**
     * Multi-URI callback from onShowFileChooser; it is answered once, with null when nothing is
     * picked, and then cleared.
     */
    private ValueCallback<Uri[]> fileCallbacks;
    Context context;
    private WebContainer.PageFinishedListener pageFinishedListener;
    private WebContainer.ReceivedErrorListener receivedErrorListener;
    private WebContainer.ShouldInterceptListener interceptListener;
    private WebContainer.BackPressedListener backPressedListener;
    private KeyboardController softInput;
    private WebContainer.ProgressListener progressListener;
    private WebContainer.ClickLinkListener clickLinkListener;
    /**
     * Passed to every PermissionUtils request, so it must be set through setActivity before the
     * page asks for a capture.
     */
    private FragmentActivity activity;
    private LoadingPager loadingPager;
    /**
     * Singleton used in shouldInterceptRequest to decide which hosts get an empty response.
     */
    private KaihuManager appSettings;
    /**
     * When true, loadUrl and loadRichText do not call showLoading and the page handles its own
     * loading display.
     */
    private boolean loadingEnabled = false; //内部控制Loading

    public ExpandWebView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The camera button goes through the permission flow. The album button opens ACTION_PICK on
     * external images with FILE_RESULT_CODE2 when an image capture was chosen, so onActivityResult
     * compresses the picked image. Any other capture action uses ACTION_GET_CONTENT for the given
     * mime type with FILE_RESULT_CODE, and the result is passed back unchanged.
     */
    private void showPickerDialog(final String capture, final String mime_type) {

        PhotoChooseDialog chooseDialog = new PhotoChooseDialog(getContext());
        chooseDialog.setButtonTexts("相机", "文件");
        chooseDialog.setOnChooseListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (R.id.btn_camera == id) {
                    requestCapturePermission(capture, mime_type);
                } else if (R.id.btn_album == id) {
                    // capture is one of the three actions returned by captureActionFor, so equals
                    // is never called on null here.
                    if (capture.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        try {
                            IntentUtils.startActivityForResult(context, intent, FILE_RESULT_CODE2);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            // If no gallery app handles ACTION_PICK, a toast tells the user the
                            // album could not be opened.
                            ToastUtil.showToast(context, R.string.kaihu_start_album_error);
                        }
                    } else {
                        Intent filesIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        filesIntent.setType(mime_type);
                        IntentUtils.startActivityForResult(context, filesIntent, FILE_RESULT_CODE);
                    }
                }
            }
        });

        // Cancelling the dialog answers the pending callback with null; without this the page's
        // file input would keep waiting for an answer.
        chooseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetFileCallbacks();
            }
        });

        chooseDialog.show();
    }

    /**
     * Answers whichever callback is pending with null and clears it. Only one is handled per call,
     * because fileCallback is checked first.
     */
    private void resetFileCallbacks() {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        } else if (fileCallbacks != null) {
            fileCallbacks.onReceiveValue(null);
            fileCallbacks = null;
        }
    }

    /**
     * Looks through the comma-separated accept list for a subtype that starts with "read-",
     * removes that text and URL-decodes the rest. Example: "video/mp4,video/read-node%201" skips
     * "video/mp4" and returns "node 1". It returns "" when nothing matches, and
     * onVideoPermissionResult then leaves serverNodes unset.
     */
    private String parseReadParam(String accept) {
        if (!TextUtils.isEmpty(accept)) {
            String[] list = accept.split(",");
            for (String part : list) {
                String[] tt = part.split("/");
                // Only parts with exactly one slash qualify; "a/b/c" splits into three pieces and
                // is skipped.
                if (tt != null && tt.length == 2 && tt[1].startsWith("read-")) {
                    String videoData = URLDecoder.decode(tt[1].replace("read-", ""));
                    KaiHuLogger.debug("ExpandWebView", "videoData " + videoData);
                    return videoData;
                }
            }
        }
        return "";
    }

    public ExpandWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void initViews() {
        // Uses the context field, which init assigns before calling this method.
        webView = new ObserveWebView(context);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        loadingPager = new LoadingPager(getContext());
        // The pager's reload button is routed to this view's onClick, which shows the loading
        // state and reloads the page.
        View childView = loadingPager.findViewById(R.id.btn_reload);
        childView.setOnClickListener(this);
        loadingPager.setVisibility(GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutParams paramsLoading = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(webView, params);
        addView(loadingPager, paramsLoading);
    }

    /**
     * While the pager reports an error, it stays visible, so a late progress update or
     * onPageFinished after onReceivedError cannot hide the error display.
     */
    private void hideLoading() {
        if (!loadingPager.isErrorShown()) {
            loadingPager.setVisibility(GONE);
        }
    }

    /**
     * Called from onReceivedError; the pager stays in front of the page until the reload button or
     * a new load changes it.
     */
    private void showLoadError() {
        loadingPager.setVisibility(VISIBLE);
        loadingPager.setState(2, "");
    }

    /**
     * Called before each load unless loadingEnabled is set, and again by the reload button.
     */
    private void showLoading() {
        loadingPager.setVisibility(VISIBLE);
        String text = getContext().getString(R.string.kaihu_loading);
        loadingPager.setStateWithColor(3, text, R.color.kaihu_transparent);
    }

    /**
     * context is stored first because initViews and setupWebSettings both read it. Any exception
     * is caught and printed, so construction never throws, but the view can be left without its
     * web view or settings.
     */
    private void init(Context context) {
        try {
            this.context = context;
            appSettings = KaihuManager.getInstance();

            initViews();
            setupWebSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes read by onActivityResult: FILE_RESULT_CODE for content and legacy pick
     * intents, CAPTURE_RESULT_CODE for the video recorder, FILE_RESULT_CODE2 for album picks that
     * get compressed, and CAPTURE_RESULT_CODE2 for TakePhotoActivity.
     */
    private static final int FILE_RESULT_CODE = 0x01;
    private static final int CAPTURE_RESULT_CODE = 0x02;
    private static final int FILE_RESULT_CODE2 = 0x03;
    private static final int CAPTURE_RESULT_CODE2 = 0x04;

    /**
     * If the permission is granted, TakePhotoActivity opens in third-app mode and uses the front
     * camera when the accept type asks for it. If it is denied, a settings dialog appears only
     * while the camera is still not granted, and the pending callback is always answered with
     * null.
     */
    private void onCameraPermissionResult(@NonNull PermissionResult permission, String mime_type) {
        if (permission.isAllGranted()) { //系统相机

            Intent intent = new Intent(context, TakePhotoActivity.class);
            intent.putExtra("isThirdApp", true);
            intent.putExtra("isFront", isFrontCamera(mime_type));
            IntentUtils.startActivityForResult(context, intent, CAPTURE_RESULT_CODE2);

        } else {

            if (PermissionUtils.isCameraNotGranted(context)) {
                PermissionUtils.showPermissionSettingDialog(context, null, context.getString(R.string.kaihu_permission_set_camera), null);
            }
            resetFileCallbacks();
        }
    }

    /**
     * If the permissions are granted, the muted video recorder opens, with a server node taken
     * from the accept string when one is present. If they are denied, a settings dialog listing
     * camera and audio appears when either is missing, and the callback is reset to null.
     */
    private void onVideoPermissionResult(@NonNull PermissionResult result, String accept) {
        if (result.isAllGranted()) { //系统相机

            SingleVideoParams params = new SingleVideoParams();
            params.mute = true; //静音
            String nodeValue = parseReadParam(accept);
            if (!TextUtils.isEmpty(nodeValue)) {
                params.serverNodes = new String[]{nodeValue};
            }
            Intent intent = TextVideoRecordActi.newIntent(context, params);
            IntentUtils.startActivityForResult(context, intent, CAPTURE_RESULT_CODE);

        } else {

            if (PermissionUtils.isCameraOrAudioNotGranted(context)) {
                PermissionUtils.showPermissionSettingDialog(context, null, PermissionUtils.getCameraAudioNames(context), null);
            }

            resetFileCallbacks();
        }
    }

    /**
     * Video capture needs both camera and audio. Every other action, including GET_CONTENT when it
     * arrives through the dialog's camera button, asks only for the camera and ends in
     * TakePhotoActivity.
     */
    private void requestCapturePermission(String capture, final String accept) {
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(capture)) { //视频录制
            PermissionUtils.requestCameraAndAudio(activity, new PermissionResultListener() {
                @Override
                public void onResult(@NonNull PermissionResult result) {
                    onVideoPermissionResult(result, accept);
                }
            });
        } else { //拍照和其它选择器
            PermissionUtils.requestCamera(activity, new PermissionResultListener() {
                @Override
                public void onResult(@NonNull PermissionResult result) {
                    onCameraPermissionResult(result, accept);
                }
            });
        }
    }

    private void startFileChooser(String capture, String accept, boolean isCapture) {
        if (Intent.ACTION_GET_CONTENT.equals(capture)) {
            Intent filesIntent = new Intent(Intent.ACTION_GET_CONTENT);
            filesIntent.setType(accept);

            IntentUtils.startActivityForResult(context, filesIntent, FILE_RESULT_CODE);
        } else if (isCapture) { //直接拍摄
            requestCapturePermission(capture, accept);
        } else {
            showPickerDialog(capture, accept);
        }

    }

    /**
     * The check ignores case, so "image/FrontCamera" and "image/frontcamera" both select the front
     * camera; null or "" selects the back camera.
     */
    private boolean isFrontCamera(String mime_type) {
        return !TextUtils.isEmpty(mime_type) && mime_type.toLowerCase().contains("frontcamera");
    }

    public void evaluateScript(String script) {
        if (webView == null) {
            return;
        }
        // evaluateJavascript exists only from API 19, so older devices run the script as a
        // javascript: URL; neither path returns a result.
        if (Build.VERSION.SDK_INT < 19) {
            webView.loadUrl("javascript:" + script);
        } else {
            webView.evaluateJavascript(script, null);
        }
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * The host activity must forward its results here; request codes this view did not issue are
     * ignored.
     */
    @TargetApi(21)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_RESULT_CODE2) {
            // 相册选图，压缩后回传
            File dstFile = FileUtils.getImageFileByName(getContext(), "qsH5" + System.currentTimeMillis());

            if (fileCallback != null) { //单选
                Uri result = null;
                // A cancelled result or missing data leaves result null before compression.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = CommonUtil.getIntentData(data);
                }
                Uri localUri = ImageUtils.compressAlbumImage(getContext(), result, dstFile, false);
                fileCallback.onReceiveValue(localUri);
                fileCallback = null;
            } else if (fileCallbacks != null) { //多选
                // parseResult yields null when the result is not RESULT_OK.
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                // Only the first URI is compressed. If compression gives null, the whole array
                // becomes null, so the page sees no selection rather than an array with a null
                // entry.
                if (results != null && results.length >= 1) {
                    results[0] = ImageUtils.compressAlbumImage(getContext(), results[0], dstFile, false);
                    if (results[0] == null) {
                        results = null;
                    }
                }
                fileCallbacks.onReceiveValue(results);
                fileCallbacks = null;
            }
        } else if (requestCode == CAPTURE_RESULT_CODE2 || requestCode == CAPTURE_RESULT_CODE || requestCode == FILE_RESULT_CODE) {

            if (fileCallback != null) { //单选
                Uri result = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = CommonUtil.getIntentData(data);
                }
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            } else if (fileCallbacks != null) { //多选
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                fileCallbacks.onReceiveValue(results);
                fileCallbacks = null;
            }
        }
    }

    /**
     * Must be called before the page triggers any capture or WebRTC permission request.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public KeyboardController getCustomSoftInput() {
        // Created on first use. getContext() is cast to Activity, so this view must be inflated
        // with an Activity context, or a ClassCastException is thrown.
        if (this.softInput == null) {
            Context context = this.getContext();
            this.softInput = new DialogKeyboardController((Activity)context);
        }

        return this.softInput;
    }

    @Override
    public String getTitle() {
        return this.webView.getTitle();
    }

    /**
     * 重新加载由于网络或者其它原因异常导致的错误
     */
    public void reload() {
        if (this.webView != null) {
            this.webView.reload();
        }
    }

    @SuppressLint("NewApi")
    public void setupWebSettings() {
        if (isInEditMode()) {
            return;
        }
        // The user agent becomes the default agent string followed by "_kaihu_" and the app
        // version, so pages can recognise this container.
        String version = "_" + CommonUtil.getAppVersion(context);
        String userAgent = webView.getSettings().getUserAgentString() + "_kaihu" + version;
        if (Build.VERSION.SDK_INT >= 19) {
            // Remote debugging follows SwitchConfig; this setting applies to every WebView in the
            // process, not just this one.
            WebView.setWebContentsDebuggingEnabled(SwitchConfig.isLoginEnabledStatic(context));
        }
        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }
        webView.getSettings().setUserAgentString(userAgent);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);

        webView.getSettings().setSavePassword(false);

        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Both clients are inner classes that read this view's listeners and fields;
        // releaseWebView detaches them before destroy.
        webView.setWebViewClient(new KaihuWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        // Runs on every construction; with true it also removes disk-cached files.
        webView.clearCache(true);
    }

    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url) || webView == null) {
            return;
        }
        KaiHuLogger.debug("ExpandWebView", "loadUrl=" + url);

        // An asset URL is read through FileUtils and loaded as HTML data with a null base URL, not
        // by its asset path, but only while AppContextUtil reports the context available;
        // otherwise the URL goes to the WebView directly.
        if (url.startsWith("file:///android_asset/") && AppContextUtil.isAvailable(context)) {
            String data = FileUtils.readAssetAsString(context, url.replace("file:///android_asset/", ""));
            loadHtml(data);
        } else {
            webView.loadUrl(url);
        }

        if (!loadingEnabled) {
            showLoading();
        }
    }

    /**
     * Clears what web pages left behind (cache, cookies, web storage), e.g. when the user logs out.
     */
    public static void clearCache(FragmentActivity activity) {
        // clearCache is an instance method, so a throwaway WebView is created; the WebView cache
        // is per application, so this clears it for every WebView. Cookies and web storage are
        // then cleared for the whole process.
        WebView view = new WebView(activity);
        view.clearCache(true);
        view.destroy();
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        android.webkit.WebStorage.getInstance().deleteAllData();
    }

    /** true: loading is handled by the page itself, no loading pager is shown for the next loads. */
    public void setLoadingOnStart(boolean enabled) {
        loadingEnabled = enabled;
    }

    /** callback runs when the page is scrolled to its bottom */
    public void setSlideCallback(WebContainer.ActionCallback callback) {
        // The callback is stored on the inner web view and is ignored if set after release.
        if (webView != null) {
            webView.scrollListener = callback;
        }
    }

    public void loadHtml(String data) {
        // Loads as UTF-8 HTML with no base URL and no history URL.
        loadRichText(null, data, "text/html", "utf-8", null);
    }

    public void loadHtmlData(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        loadRichText(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Null or empty text is ignored entirely, and no loading state is shown for it.
     */
    public void loadRichText(String baseUrl, String richText, String mimeType, String encoding, String historyUrl) {
        KaiHuLogger.debug("ExpandWebView", "rich_text = " + richText);
        if (!TextUtils.isEmpty(richText)) {
            webView.loadDataWithBaseURL(baseUrl, richText, mimeType, encoding, historyUrl);
            if (!loadingEnabled) {
                showLoading();
            }
        }
    }

    public boolean canGoBack() {
        if (webView != null) {
            KaiHuLogger.debug("ExpandWebView", "webview canGoBack="+webView.canGoBack());
            return webView.canGoBack();
        }
        return false;
    }

    /**
     * Returns the listener's answer, or false when none is set, meaning the caller should handle
     * back itself; this method never moves through web history.
     */
    public boolean handleBackPressed() {
        if (this.backPressedListener != null) {
            return this.backPressedListener.onBackPressed();
        }

        return false;
    }

    @Override
    public void setOnBackPressedListener(BackPressedListener listener) {
        this.backPressedListener = listener;
    }

    public void setClickLinkListener(ClickLinkListener clickLinkListener) {
        this.clickLinkListener = clickLinkListener;
    }

    public void setPageFinishedListener(PageFinishedListener pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The listener is cleared first so no back press reaches it during teardown, then the web view
     * is destroyed, then the keyboard controller.
     */
    public void release() {
        backPressedListener = null;
        releaseWebView();
        if (this.softInput != null) {
            this.softInput.destroy();
            this.softInput = null;
        }
    }

    @Override
    public void loadJavascript(String method, String data) {
        if (webView == null) {
            return;
        }
        // Builds a call with one single-quoted string argument. Example: method "onResult" with
        // data "it's" becomes onResult('it\'s'). Null data is concatenated as the text null,
        // giving onResult('null').
        String script = method + "('" + escapeJsString(data) + "')";
        evaluateScript(script);
    }

    private static String escapeJsString(String s) {
        if (s == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added by later replacements are not
        // doubled. U+2028 and U+2029 are escaped because older JavaScript treats them as line
        // breaks inside a string literal.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace(String.valueOf((char) 0x2028), "\\u2028").replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    public void setReceivedErrorListener(WebContainer.ReceivedErrorListener receivedErrorListener) {
        this.receivedErrorListener = receivedErrorListener;
    }

    public void setInterceptListener(WebContainer.ShouldInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    @SuppressLint("JavascriptInterface")
    public void addJsInterface(Object obj, String interfaceName) {
        webView.addJavascriptInterface(obj, interfaceName);
    }

    @Override
    public void onClick(View v) {
        // Only the pager's reload button is registered with this listener.
        if (v.getId() == R.id.btn_reload) {
            showLoading();
            reload();
        }
    }

    /**
     * 释放WebView资源
     */
    private void releaseWebView() {
        // The web view is removed from the layout before it stops loading, and its clients are
        // cleared so no callbacks reach this view during or after destroy. It is then nulled so
        // the guarded methods become no-ops.
        if (webView != null) {
            this.removeAllViews();
            webView.stopLoading();
            webView.removeAllViews();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Turns page file inputs, JavaScript alerts, WebRTC permission requests and progress updates
     * into this view's dialogs, pickers, pager changes and listener calls.
     */
    class MyWebChromeClient extends WebChromeClient {

        /**
         * Only the first accept type is used; with none it returns "", which captureActionFor maps
         * to GET_CONTENT.
         */
        @TargetApi(21)
        private String firstAcceptType(FileChooserParams params) {
            String[] accepts = params.getAcceptTypes();
            if (accepts == null || accepts.length == 0) {
                return "";
            }

            return accepts[0];
        }

        private String captureActionFor(String accept) {
            String capture;
            if (accept.startsWith("video")) {
                capture = MediaStore.ACTION_VIDEO_CAPTURE;
            } else if (accept.startsWith("image")) {
                capture = MediaStore.ACTION_IMAGE_CAPTURE;
            } else {
                capture = Intent.ACTION_GET_CONTENT;
            }
            return capture;
        }

        /**
         * Grants every requested resource only when both camera and audio were granted; otherwise
         * it denies the request and shows a toast.
         */
        private void grantVideoRequest(final PermissionRequest request) {
            PermissionUtils.requestCameraAndAudio(activity, new PermissionResultListener() {
                @Override
                public void onResult(@NonNull PermissionResult result) {
                    if (result.isAllGranted()) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                        ToastUtil.showText(getContext(),
                                getContext().getString(R.string.kaihu_not_granted_video_record));
                    }

                }
            });
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            ConfirmDialog dialog = new ConfirmDialog(context, true);
            dialog.setContentText(message);
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.kaihu_ok, new OnClickListener() {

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

        //android5.0以上运行
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // Requests are handled only when the WebRTC switch is on, the API is 21 or higher and
            // the request is not null. The Android permission request is posted to the view's
            // message queue. All other cases fall back to the default handler, which denies the
            // request.
            if (KaihuManager.getInstance().isWebrtcEnabled(getContext()) && Build.VERSION.SDK_INT >= 21 && request != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        grantVideoRequest(request);
                    }
                });
            } else {
                super.onPermissionRequest(request);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            KaiHuLogger.debug("ExpandWebView", "onProgressChanged " + newProgress);
            // Example: progress 11 hides the pager early, before onPageFinished, unless it is
            // showing an error.
            if (newProgress > 10) {
                hideLoading();
            }
            if (progressListener != null) {
                progressListener.onProgressChanged(ExpandWebView.this, newProgress);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            KaiHuLogger.debug("ExpandWebView", "openFileChooser 1");
            fileCallback = uploadMsg;

            Intent filesIntent = new Intent(Intent.ACTION_PICK);
            // The pick intent has no data or type; its result comes back under FILE_RESULT_CODE
            // and is passed on unchanged.
            IntentUtils.startActivityForResult(context, filesIntent, FILE_RESULT_CODE);
        }

        /**
         * This form never captures directly; image and video types show the picker dialog, and any
         * other type opens the content picker.
         */
        public void openFileChooser(ValueCallback uploadMsg, final String mime_type) {
            KaiHuLogger.debug("ExpandWebView", "openFileChooser 2 " + mime_type);
            fileCallback = uploadMsg;
            String capture = captureActionFor(mime_type);

            startFileChooser(capture, mime_type, false);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String mime_type, String capture) {
            KaiHuLogger.debug("ExpandWebView", "openFileChooser 3 type:" + mime_type + "; capture:" + capture);
            fileCallback = uploadMsg;

            String captureType = captureActionFor(mime_type);
            // "filesystem" means pick an existing file; any other value, including null or
            // "camera", starts direct capture.
            boolean isExistCapture = !"filesystem".equals(capture);

            startFileChooser(captureType, mime_type, isExistCapture);
        }

        //Android 5.0+
        @TargetApi(21)
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            KaiHuLogger.debug("ExpandWebView", "onShowFileChooser 4");
            // Returning true promises the WebView that this callback will be answered, which
            // onActivityResult or resetFileCallbacks does. isCaptureEnabled reflects the input's
            // capture attribute.
            fileCallbacks = filePathCallback;
            String accept = firstAcceptType(params);
            String capture = captureActionFor(accept);

            boolean isExistCapture = params.isCaptureEnabled();
            startFileChooser(capture, accept, isExistCapture);

            return true;
        }
    }

    /**
     * Injects the JavaScript bridge after each page finishes, reports load errors, cancels SSL
     * errors, routes link clicks by scheme and can answer requests before the network.
     */
    class KaihuWebViewClient extends WebViewClient {

        /**
         * Bridge script, read once per client and reused for later pages.
         */
        private String pageScript;

        /**
         * On any exception the stack trace is printed and "" is returned; because onPageFinished
         * reads again whenever pageScript is empty, a failed read is retried on the next finished
         * page.
         */
        private String readAssetText(String name) {
            String result = "";
            try {
                InputStream is = ExpandWebView.this.context.getAssets().open(name);
                // Read the entire asset into a local byte buffer.
                int length = is.available();
                byte[] buffer = new byte[length];

                is.read(buffer);
                is.close();

                // Convert the buffer into a string.
                result = new String(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @SuppressLint("NewApi")
        @Override
        public void onPageFinished(WebView mWebView, String url) {
            super.onPageFinished(mWebView, url);
            if (webView == null) {
                return;
            }
            KaiHuLogger.warn("ExpandWebView", "onPageFinished url " + url);

            if (TextUtils.isEmpty(pageScript)) {
                pageScript = readAssetText("KaiHuWebViewJavascriptBridge.js");
            }

            evaluateScript(pageScript);
            if (pageFinishedListener != null) {
                pageFinishedListener.onPageFinished(ExpandWebView.this, url);
            }

            hideLoading();
        }

        @Override
        public void onPageStarted(WebView mWebView, String url, Bitmap bm) {
            super.onPageStarted(mWebView, url, bm);
            KaiHuLogger.debug("ExpandWebView", "onPageStarted");
        }

        @Override
        public void onReceivedError(WebView mWebView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(mWebView, errorCode, description, failingUrl);
            KaiHuLogger.info("ExpandWebView", "onReceivedError " + errorCode + " failingUrl " + failingUrl);
            // The listener is told first, then the pager switches to its error display, which
            // hideLoading will not hide.
            if (receivedErrorListener != null) {
                receivedErrorListener.onReceivedError(ExpandWebView.this, errorCode, description, failingUrl);
            }

            showLoadError();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            KaiHuLogger.debug("ExpandWebView", "onReceivedSslError: " + error.toString());
            // Every SSL error cancels the load, so a page with a certificate problem never loads;
            // the error is only logged.
            handler.cancel();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Sends the newer API's call through the URL-only overload so both API levels share
            // one path; the method and headers are not used.
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            KaiHuLogger.debug("ExpandWebView", "shouldOverrideUrlLoading " + url);

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            // With a listener, its return value decides whether the WebView loads the link; true
            // means the listener handled it. Without one, false lets the WebView load it.
            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("file")) {
                if (clickLinkListener != null) {
                    return clickLinkListener.onClickLink(ExpandWebView.this, url);
                }
            } else if (url.startsWith("tel:")) {
                // Example: "tel:123-456" decodes to "tel:123-456", loses its four-character prefix
                // and dashes, and becomes "123456"; a number that ends up empty is not handled
                // here.
                String phone = URLDecoder.decode(url);
                phone = phone.substring(4); //tel:
                phone = phone.replace("-", "");
                phone = phone.replace("+", "");
                KaiHuLogger.debug("ExpandWebView", "phone=" + phone);
                if (!TextUtils.isEmpty(phone)) {
                    CommonUtil.showCallDialog(context, phone);
                    return true;
                }
            } else {
                // Other schemes open in an external app only if some activity resolves the intent;
                // otherwise false is returned and the WebView handles the URL itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfos.size() > 0) {
                    IntentUtils.startIntent(context, intent);
                    return true;
                }
            }

            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
            // WebView calls this off the UI thread, so the overlay log is posted to the view's
            // queue; the logged request itself carries on normally.
            KaiHuLogger.debug("ExpandWebView", "shouldInterceptRequest " + url);
            if (url.contains("stat.vendor.example")) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        BuryPointOverlay.getInstance().appendLog(1, url);
                    }
                });
            }

            String host = "";
            Uri uri = Uri.parse(url);
            if (uri != null) {
                host = uri.getHost();
                // Hosts accepted by isWhiteIp get an empty response with null type, encoding and
                // data, so the request is answered here with no network access.
                if (appSettings.isWhiteIp(host)) {
                    return new WebResourceResponse(null, null, null);
                }
            }

            // The listener's answer is final, even a null one; without a listener the default
            // handling applies.
            if (interceptListener != null) {
                return interceptListener.shouldInterceptRequest(view, url);
            }

            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * A WebView that reports reaching the bottom of the page through a callback and counts quick
     * taps near its top edge to open ConfigActivity.
     */
    public static class ObserveWebView extends WebView {
        /**
         * Assigned by the outer class's setSlideCallback.
         */
        private WebContainer.ActionCallback scrollListener;


        /**
         * 顶部区域快速连续点击计数，达到阈值后打开配置页。
         */
        private long lastClickTime;
        /**
         * Number of taps in the current burst; reset to 0 once ConfigActivity opens.
         */
        private int clickCount;
        /**
         * Static, so every instance needs the same eight quick taps.
         */
        private static int clickThreshold = 8;

        public ObserveWebView(Context context) {
            super(context);
            initView();
        }

        public ObserveWebView(Context context, AttributeSet attr) {
            super(context, attr);
            initView();
        }

        /**
         * Turns off overscroll effects. On API 24, while AppContextUtil reports enabled, long
         * clicks are consumed so the WebView's own long-press handling does not run.
         */
        private void initView() {
            setOverScrollMode(View.OVER_SCROLL_NEVER);

            //Android 7.0上屏蔽长按
            if (Build.VERSION.SDK_INT == 24 && AppContextUtil.isEnabled()) {
                setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }
        }


        /**
         * Only down events less than 150 pixels from the view's top count. A gap over 500 ms
         * restarts the count at 1. Example: eight taps 300 ms apart push the count from 1 to 8,
         * ConfigActivity opens and the count returns to 0. The first tap after startup counts as
         * 1, because lastClickTime starts at 0.
         */
        private void detectSecretClick(MotionEvent event) {
            int action = event.getAction();
            if (event.getY() < 150 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)) {
                long clickTime = SystemClock.elapsedRealtime();
                long interval = clickTime - lastClickTime;
                if (interval > 500) {
                    clickCount = 1;
                } else {
                    clickCount++;
                    if (clickCount >= clickThreshold) {
                        IntentUtils.startActivityClass(getContext(), ConfigActivity.class);
                        clickCount = 0;
                    }
                }
                lastClickTime = clickTime;
                KaiHuLogger.warn("ExpandWebView", "\tinterval:" + interval + "\tclickTimes" + clickCount);
            }
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // Fires when only the vertical offset changed and nothing is left to scroll below,
            // which happens on arriving at the bottom; scrolling upward makes canScrollVertically
            // true again.
            if (scrollListener != null && l == oldl && t != oldt && !ViewCompat.canScrollVertically(this, 1)) {
                // 纵向滚动到底部
                scrollListener.onAction();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The counter sees every touch, and the return value comes from super, so tap counting
            // never changes normal touch handling.
            detectSecretClick(event);
            return super.onTouchEvent(event);
        }
    }

}
