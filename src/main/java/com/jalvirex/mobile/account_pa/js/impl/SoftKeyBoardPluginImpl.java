/*
 * Runs the page's keyboard request at construction: the JSON argument picks show or hide, and the
 * keyboard call is posted to the activity's UI thread.
 */
package com.jalvirex.mobile.account_pa.js.impl;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.jalvirex.mobile.account_pa.views.KHWebView;

import org.json.JSONObject;

/** The page's keyboard call: {"type":"show"} shows the soft keyboard for the page, anything else hides it. */
public class SoftKeyBoardPluginImpl {

    public SoftKeyBoardPluginImpl(final Activity activity, final KHWebView webView, String args) {
        String type = "";
        try {
            type = new JSONObject(args).optString("type");
        } catch (Exception e) {
            // no arguments: hide
        }
        // Bad or missing JSON leaves type empty, and a missing key gives optString's empty string,
        // so both hide.
        final boolean show = "show".equals(type);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (show) {
                    // Focus goes to the WebView first, as the input method shows the keyboard for
                    // the focused view.
                    webView.requestFocus();
                    imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                }
            }
        });
    }
}
