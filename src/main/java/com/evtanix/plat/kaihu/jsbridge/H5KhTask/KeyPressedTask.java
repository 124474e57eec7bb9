/*
 * Lets the web page take over the back button. With key "1", the request either clears the
 * WebContainer back listener or installs one that sends {param: {key}} to the page and consumes
 * the press. Any other key, including "0", changes nothing.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import android.content.BroadcastReceiver;

import com.evtanix.plat.kaihu.view.WebContainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册H5返回键
 */
public class KeyPressedTask extends WebKhTask {
    private static BroadcastReceiver mReceiver;

    @Override
    public void reqApp() throws JSONException {
        super.reqApp();

        final String key = jsonObj.optString(H5KhField.KEY);
        // A missing cancel field defaults to "1", so {key: "1"} alone removes the listener; any
        // other cancel value, such as "0", installs it.
        boolean isCancelBack = "1".equals(jsonObj.optString("cancel", "1"));
        if ("1".equals(key)) {
            if (isCancelBack) {
                mKhJs.getWebView().setOnBackPressedListener(null);
                return;
            } else {
                mKhJs.getWebView().setOnBackPressedListener(new WebContainer.BackPressedListener() {
                    @Override
                    public boolean onBackPressed() {
                        try {
                            JSONObject rspJson = new JSONObject();
                            JSONObject paramJson = new JSONObject();
                            paramJson.put(H5KhField.KEY, key);
                            rspJson.put(H5KhField.PARAM, paramJson);
                            rspWeb(rspJson);
                            // Returning true consumes the back press; if building the JSON fails
                            // it returns false instead.
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
            }
        } else if ("0".equals(key)) {

        }
    }

}
