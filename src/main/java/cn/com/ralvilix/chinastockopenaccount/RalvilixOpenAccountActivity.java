/*
 * Hosts a WebView that loads the URL passed in the launching intent and exposes a fixed set of
 * plugin objects to the page's JavaScript under global names. Plugins launch other activities
 * through startPluginActivity, which records the launching plugin so onActivityResult can hand the
 * result back to it. Permission results are sent, by request code, to the plugin that asked.
 * JavaScript is turned on in onStart and off in onStop, the screen is kept in portrait on resume,
 * and onDestroy cleans every plugin and drops the static bridge.
 */
package cn.com.ralvilix.chinastockopenaccount;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.com.ralvilix.chinastockopenaccount.plugin.Plugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.com.ralvilix.chinastockopenaccount.plugin.account.AccountInfoPlugin;
import cn.com.ralvilix.chinastockopenaccount.plugin.anychat.AnyChatPlugin;
import cn.com.ralvilix.chinastockopenaccount.plugin.navigation.ExitDialogPlugin;
import cn.com.ralvilix.chinastockopenaccount.plugin.certificate.CertificatePlugin;
import cn.com.ralvilix.chinastockopenaccount.plugin.chinastockcamera.CameraPlugin;
import cn.com.ralvilix.chinastockopenaccount.plugin.message.MessagePlugin;
import cn.com.ralvilix.chinastockopenaccount.plugin.activity.ActivityPlugin;
import cn.com.ralvilix.chinastockopenaccount.plugin.imagepicker.ImagePickerPlugin;
import cn.com.ralvilix.chinastockopenaccount.plugin.netinfo.NetInfoPlugin;
import cn.com.ralvilix.chinastockopenaccount.plugin.position.PositionPlugin;
import cn.com.ralvilix.chinastockopenaccount.plugin.keyboard.KeyboardPlugin;
import cn.com.ralvilix.chinastockopenaccount.plugin.ths.ThsPlugin;

public class RalvilixOpenAccountActivity extends FragmentActivity implements Plugin.PluginLauncher {
    /**
     * Set in onCreate and set to null in onDestroy; onStart and onStop use it in between.
     */
    public WebView webView;
    public static final String DEBUG_FLAG = "isDebug";
    /**
     * Keys are the JavaScript global names the page calls; onBackPressed and
     * onRequestPermissionsResult look plugins up by the same keys, so renaming a key means
     * changing those lookups too.
     */
    public Map<String, Plugin> plugins = new HashMap<>();
    /**
     * Read from the DEBUG_FLAG extra and passed on only to AccountInfoPlugin.
     */
    public boolean debugMode;
    /**
     * Set by the static getIntent before the activity exists, which is why it is static rather
     * than an instance field; cleared in onDestroy.
     */
    public static THSBridge thsBridge;
    /**
     * Holds only the plugin that most recently launched an activity; each launch replaces it, and
     * only this plugin receives onActivityResult.
     */
    public Plugin currentPlugin;

    /**
     * Back is first offered to the keyboard plugin; if that returns false, the page gets
     * uexBackcbBackKeyPress with empty data. super.onBackPressed is not called here, so the
     * activity does not close on its own and the page decides.
     */
    @Override
    public void onBackPressed() {
        KeyboardPlugin skPlugin = (KeyboardPlugin)plugins.get("uexSecurityKeyboard");
        boolean keyboardHidden = skPlugin.handleBackPressed();
        if (!keyboardHidden) {
            ExitDialogPlugin backPlugin = (ExitDialogPlugin)plugins.get("uexBack");
            backPlugin.callBackPluginJs("uexBackcbBackKeyPress", "");
        }
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ralvilix_open_account);
        webView = findViewById(R.id.webView);
        // Defaults to false when the extra is absent.
        debugMode = getIntent().getBooleanExtra(DEBUG_FLAG, false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links, and web pages of any other host than the one this screen opened, go to
                // another app, so that the plugins stay with the opened host
                if (url.startsWith("tel:") || (url.startsWith("http") && !String.valueOf(Uri.parse(url).getHost())
                        .equalsIgnoreCase(Uri.parse(getIntent().getStringExtra("url")).getHost()))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app can handle this link
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // There is no proceed path, so a page whose certificate fails stops loading
                // instead of being shown.
                if(handler != null){
                    handler.cancel();// 拒绝无效证书
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Shows the page's alert() as a native dialog instead of the WebView's default.
                new AlertDialog.Builder(RalvilixOpenAccountActivity.this)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .create()
                        .show();
                // The result is cancelled at once, so the page's alert() returns without waiting
                // for the dialog's button; returning true tells the WebView the alert was handled.
                result.cancel();
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Keeps the default user agent and appends a suffix, so requests from this screen carry
        // that marker.
        webSettings.setUserAgentString(webSettings.getUserAgentString()+" ralvilix_V2.0");
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        // Every load goes to the network rather than to the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // Drops interface names that some older WebView versions register by themselves.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");

        plugins.put("uexAnyChat", new AnyChatPlugin(this, this, webView));
        plugins.put("uexCertificate", new CertificatePlugin(this, this, webView));
        plugins.put("uexRalvilixCamera", new CameraPlugin(this, this, webView));
        plugins.put("uexImage", new ImagePickerPlugin(this, this, webView));
        plugins.put("uexSecurityKeyboard", new KeyboardPlugin(this, this, webView));
        plugins.put("uexMacAndIp", new NetInfoPlugin(this, this, webView));
        plugins.put("uexExtra", new MessagePlugin(this, this, webView));
        plugins.put("uexFinish", new ActivityPlugin(this, this, webView));
        // Only this plugin also receives the debug flag.
        plugins.put("uexAddInfo", new AccountInfoPlugin(this, this, webView, debugMode));
        plugins.put("uexBack", new ExitDialogPlugin(this, this, webView));
        plugins.put("uexPosition", new PositionPlugin(this, this, webView));
        plugins.put("uexThs", new ThsPlugin(this, this, webView));

        // Injected objects become visible to JavaScript on the next page load, so registration
        // must finish before loadUrl below.
        for (Iterator<Map.Entry<String, Plugin>> it = plugins.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Plugin> item = it.next();
            webView.addJavascriptInterface(item.getValue(), item.getKey());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings settings = webView.getSettings();
            // On Lollipop and later mixed content is blocked by default; compatibility mode lets
            // some insecure subresources, such as images, load on an HTTPS page.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Write-storage permission is asked up front with code 1006; the answer is handled in
            // onRequestPermissionsResult.
            if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1006);
            }
        }

        // The same "url" extra is the host that shouldOverrideUrlLoading compares links against.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so no plugin is told anything.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            // 1001 is the camera request; 0 equals PackageManager.PERMISSION_GRANTED. On denial
            // the page gets "false" on the front or the back camera callback, chosen by isFront.
            case 1001:
                CameraPlugin ralvilixCameraPlugin = (CameraPlugin)plugins.get("uexRalvilixCamera");
                if (grantResults[0] == 0) {
                    ralvilixCameraPlugin.startCamera();
                } else {
                    if (ralvilixCameraPlugin.isFront) {
                        ralvilixCameraPlugin.callBackPluginJs("uexRalvilixCameracbStartFrontCamera", "false");
                    } else {
                        ralvilixCameraPlugin.callBackPluginJs("uexRalvilixCameracbStartBehindCamera", "false");
                    }
                }
                break;
            // 1002 is the gallery request; on denial the page is told the picker closed, with
            // empty data.
            case 1002:
                ImagePickerPlugin imagePlugin = (ImagePickerPlugin)plugins.get("uexImage");
                if (grantResults[0] == 0) {
                    imagePlugin.openGallery();
                } else {
                    imagePlugin.callBackPluginJs("uexImageonPickerClosed", "");
                }
                break;
            // 1003 is the position request and needs both entries granted; otherwise the page gets
            // "0:0".
            case 1003:
                PositionPlugin positionPlugin = (PositionPlugin)plugins.get("uexPosition");
                if (grantResults[0] == 0 && grantResults[1] == 0) {
                    positionPlugin.requestPosition();
                } else {
                    positionPlugin.callBackPluginJs("uexPositioncbGetPosition", "0:0");
                }
                break;
            // 1006 is the storage request from onCreate. The dialog appears only when denied and
            // the system still allows a rationale; after a permanent denial nothing happens. "确定"
            // asks again with the same code, so its answer comes back here; "退出" finishes the
            // activity.
            case 1006:
                if (grantResults[0] != 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(RalvilixOpenAccountActivity.this)
                            .setTitle("提示")
                            .setMessage("此业务需要写入存储器权限")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ActivityCompat.requestPermissions(RalvilixOpenAccountActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1006);
                                }
                            })
                            .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            })
                            .create()
                            .show();
                }
                break;
        }
    }

    /**
     * Builds the launching intent with the url and debug flag that onCreate reads; the bridge goes
     * into the static field, not the intent, so callers must use this method for thsBridge to be
     * set.
     */
    public static Intent getIntent(Context context, String url, boolean isDebugMode, THSBridge bridge) {
        thsBridge = bridge;
        Intent intent = new Intent(context, RalvilixOpenAccountActivity.class);
        intent.putExtra("url", url);
        intent.putExtra(DEBUG_FLAG, isDebugMode);
        return intent;
    }

    @Override
    public void startPluginActivity(Intent intent, int requestCode, Plugin plugin) {
        // The plugin is recorded right after the launch; the result arrives later on the main
        // thread, so it is already set by then.
        startActivityForResult(intent, requestCode);
        this.currentPlugin = plugin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is passed unchanged, and currentPlugin is not cleared afterwards, so it
        // keeps getting results until another plugin launches.
        if (this.currentPlugin != null) {
            this.currentPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every plugin gets onClean before the map is emptied and the WebView and static bridge
        // references are dropped.
        for (Iterator<Map.Entry<String, Plugin>> it = plugins.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Plugin> item = it.next();
            item.getValue().onClean();
        }
        plugins.clear();
        webView = null;
        thsBridge = null;
    }

    @Override
    public void onResume() {
        // Requests portrait before super.onResume whenever any other orientation is set.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    public void onStart() {
        super.onStart();
        // JavaScript runs only while the activity is started; onStop turns it off again.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.getSettings().setJavaScriptEnabled(false);
    }
}
