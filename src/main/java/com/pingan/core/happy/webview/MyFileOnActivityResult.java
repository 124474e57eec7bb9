/*
 * Passes the picker's result back to the page waiting on a BaseWebChromeClient. Each getInstance
 * call builds a new wrapper, but every wrapper shares the client's pending callback.
 */
package com.pingan.core.happy.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebChromeClient;

/** Hands the file picker's result to the page that asked (nothing to do when no page asked). */
public class MyFileOnActivityResult {

    private final BaseWebChromeClient client;

    private MyFileOnActivityResult(BaseWebChromeClient client) {
        this.client = client;
    }

    public static MyFileOnActivityResult getInstance(BaseWebChromeClient client) {
        return new MyFileOnActivityResult(client);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or arriving when no callback is pending, are left
        // untouched.
        if (client == null || requestCode != BaseWebChromeClient.FILE_CHOOSER_REQUEST_CODE
                || client.filePathCallback == null) {
            return;
        }
        // A cancelled or failed pick is sent as null, so the page's request still completes.
        client.filePathCallback.onReceiveValue(resultCode == Activity.RESULT_OK
                ? WebChromeClient.FileChooserParams.parseResult(resultCode, data) : null);
        // Cleared so that a later result with the same code does nothing.
        client.filePathCallback = null;
    }
}
