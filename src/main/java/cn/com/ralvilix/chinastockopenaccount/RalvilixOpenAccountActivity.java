package cn.com.ralvilix.chinastockopenaccount;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.com.ralvilix.chinastockopenaccount.plugin.Plugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import plugins.AddInfoPlugin;
import plugins.AnyChatPlugin;
import plugins.BackPlugin;
import plugins.CertificatePlugin;
import plugins.ChinastockCameraPlugin;
import plugins.ExtraPlugin;
import plugins.FinishPlugin;
import plugins.ImagePlugin;
import plugins.MacAndIpPlugin;
import plugins.PositionPlugin;
import plugins.SecurityKeyboardPlugin;
import plugins.ThsPlugin;

public class RalvilixOpenAccountActivity extends FragmentActivity implements Plugin.PluginLauncher {
    public WebView webView;
    public static final String DEBUG_FLAG = "isDebug";
    public Map<String, Plugin> plugins = new HashMap<>();
    public boolean debugMode;
    public static THSBridge thsBridge;
    public Plugin currentPlugin;

    @Override
    public void onBackPressed() {
        SecurityKeyboardPlugin skPlugin = (SecurityKeyboardPlugin)plugins.get("uexSecurityKeyboard");
        PopupWindow popupWindow = skPlugin.keyboard.popupWindow;
        boolean keyboardHidden = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            skPlugin.keyboard.hide();
            keyboardHidden = true;
        }
        if (!keyboardHidden) {
            BackPlugin backPlugin = (BackPlugin)plugins.get("uexBack");
            backPlugin.callBackPluginJs("uexBackcbBackKeyPress", "");
        }
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ralvilix_open_account);
        webView = findViewById(R.id.webView);
        debugMode = getIntent().getBooleanExtra(DEBUG_FLAG, false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if(handler != null){
                    handler.cancel();// 拒绝无效证书
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                new AlertDialog.Builder(RalvilixOpenAccountActivity.this)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .create()
                        .show();
                result.cancel();
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString(webSettings.getUserAgentString()+" ralvilix_V2.0");
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");

        plugins.put("uexAnyChat", new AnyChatPlugin(this, webView));
        plugins.put("uexCertificate", new CertificatePlugin(this, webView));
        plugins.put("uexRalvilixCamera", new ChinastockCameraPlugin(this, webView));
        plugins.put("uexImage", new ImagePlugin(this, webView));
        plugins.put("uexSecurityKeyboard", new SecurityKeyboardPlugin(this, webView));
        plugins.put("uexMacAndIp", new MacAndIpPlugin(this, webView));
        plugins.put("uexExtra", new ExtraPlugin(this, webView));
        plugins.put("uexFinish", new FinishPlugin(this, webView, null));
        plugins.put("uexAddInfo", new AddInfoPlugin(this, webView, debugMode));
        plugins.put("uexBack", new BackPlugin(this, webView));
        plugins.put("uexPosition", new PositionPlugin(this, webView));
        plugins.put("uexThs", new ThsPlugin(this, webView));

        for (Iterator<Map.Entry<String, Plugin>> it = plugins.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Plugin> item = it.next();
            webView.addJavascriptInterface(item.getValue(), item.getKey());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings settings = webView.getSettings();
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1006);
            }
        }

        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 1001:
                ChinastockCameraPlugin ralvilixCameraPlugin = (ChinastockCameraPlugin)plugins.get("uexRalvilixCamera");
                if (grantResults[0] == 0) {
                    ralvilixCameraPlugin.startCamera();
                } else {
                    if (ralvilixCameraPlugin.frontCamera) {
                        ralvilixCameraPlugin.callBackPluginJs("uexRalvilixCameracbStartFrontCamera", "false");
                    } else {
                        ralvilixCameraPlugin.callBackPluginJs("uexRalvilixCameracbStartBehindCamera", "false");
                    }
                }
                break;
            case 1002:
                ImagePlugin imagePlugin = (ImagePlugin)plugins.get("uexImage");
                if (grantResults[0] == 0) {
                    imagePlugin.openPicker();
                } else {
                    imagePlugin.callBackPluginJs("uexImageonPickerClosed", "");
                }
                break;
            case 1003:
                PositionPlugin positionPlugin = (PositionPlugin)plugins.get("uexPosition");
                if (grantResults[0] == 0 && grantResults[1] == 0) {
                    positionPlugin.requestPosition();
                } else {
                    positionPlugin.callBackPluginJs("uexPositioncbGetPosition", "0:0");
                }
                break;
            case 1006:
                if (grantResults[0] != 0) {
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

    public static Intent getIntent(Context context, String url, boolean isDebugMode, THSBridge bridge) {
        thsBridge = bridge;
        Intent intent = new Intent(context, RalvilixOpenAccountActivity.class);
        intent.putExtra("url", url);
        intent.putExtra(DEBUG_FLAG, isDebugMode);
        return intent;
    }

    @Override
    public void startPluginActivity(Intent intent, int requestCode, Plugin plugin) {
        startActivityForResult(intent, requestCode);
        this.currentPlugin = plugin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.currentPlugin != null) {
            this.currentPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    public void onStart() {
        super.onStart();
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.getSettings().setJavaScriptEnabled(false);
    }
}
