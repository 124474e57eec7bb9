/*
 * Bridge bound to a WebPage: init attaches it, activity and page events are passed in, and rspWeb
 * runs a script method with reply data for a task id.
 */
package com.evtanix.plat.kaihu.sdk.jsbridge;

import android.content.Intent;

import com.evtanix.plat.kaihu.sdk.view.WebPage;

public interface JsInterface {
    void init(WebPage wv);
    WebPage getWebView();

    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onPageFinished(WebPage view, String url);
    void handleIntent(Intent intent);
    void rspWeb(final String method, final String rspData,int id);
    public void onDestory();

}
