/*
 * Contract for a bridge object bound to a WebContainer: it relays intents, activity results,
 * page-finish and destruction to its work and answers a callback by task id.
 */
package com.evtanix.plat.kaihu.jsbridge;

import android.content.Intent;

import com.evtanix.plat.kaihu.view.WebContainer;

public interface JsInterface {

    WebContainer getWebView();

    void handleIntent(Intent intent);

    void init(WebContainer wc);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestory();

    void onPageFinished(WebContainer view, String url);

    void rspWeb(String callbackId,String data,int taskId);
}
