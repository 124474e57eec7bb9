/*
 * Contract for a bridge task that takes a web page's request into the app and sends the answer
 * back.
 */
package com.evtanix.plat.kaihu.jsbridge;

import android.content.Intent;

import org.json.JSONException;

public interface IWebTask {
    void reqApp() throws JSONException;
    void rspWeb(Object rspData) throws JSONException;
    /**
     * A task may start a screen under this id as request code, as the photo task does.
     */
    int getId();
    void handleIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onDestory();
}
