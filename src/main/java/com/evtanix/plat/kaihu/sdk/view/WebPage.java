/*
 * Describes a web page host that gives its title, view, context and a way to run JavaScript. Its
 * nested callback interfaces let callers watch loading progress, intercept resource requests,
 * react to finished pages and errors, decide on URL loads, and receive page events and back
 * presses.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebPage {

    String getTitle();

    View getView();

    Context getContext();

    void loadJavascript(String url, String js);

    interface ProgressListener {
        void onProgressChanged(WebPage page, int progress);
    }

    interface ResourceInterceptor {
        WebResourceResponse interceptRequest(WebView webView, String url);
    }

    interface PageFinishedListener {
        void onPageFinished(WebPage webPage, String url);
    }

    interface ErrorListener {
        void onError(WebPage webPage, int errorCode, String description, String failingUrl);
    }

    interface UrlOverrideListener {

        boolean shouldOverrideUrl(WebPage webPage, String url);

    }

    interface PageEventListener {
        void onPageEvent();
    }

    interface BackPressedListener {
        boolean onBackPressed();
    }


}
