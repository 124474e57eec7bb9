/*
 * Opens the system file picker when the page asks for a file and holds the page's callback until
 * the result arrives. MyFileOnActivityResult, called from the activity's onActivityResult,
 * delivers the result and clears the callback. Only one request is held at a time.
 */
package com.pingan.core.happy.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** A chrome client that lets the page pick a file: the picker's answer comes back through MyFileOnActivityResult. */
public class BaseWebChromeClient extends WebChromeClient {

    /**
     * The request code that the activity's result is matched against; results with any other code
     * are ignored.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 0x6001;

    private final Activity activity;
    /**
     * Package-private so that MyFileOnActivityResult can answer it and clear it.
     */
    ValueCallback<Uri[]> filePathCallback;

    public BaseWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A request that is still open is answered with null first, so the page's earlier request
        // completes before the new one replaces it.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        Intent intent = params.createIntent();
        activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
        // Returning true tells WebView that the chooser is handled here and that the callback will
        // be answered.
        return true;
    }
}
