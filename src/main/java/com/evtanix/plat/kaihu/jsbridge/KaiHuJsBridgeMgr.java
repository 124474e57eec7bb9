/*
 * Process-wide holder for one ExpandWebView and one listener. Native code pushes JSON to the page
 * through sendToJs, and KaihuOperJs hands page data to the listener fetched here.
 */
package com.evtanix.plat.kaihu.jsbridge;

import com.evtanix.plat.kaihu.view.ExpandWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class KaiHuJsBridgeMgr {

    private static final String TAG = "KaiHuJsBridgeMgr";
    private static final String NAME = "JGVideoInfo";
    private static final String DATA = "data";
    private static final String METHOD = "window.WebViewJavascriptBridge._handleMessageFromObjCNew";

    private static volatile KaiHuJsBridgeMgr mgr = null;
    private ExpandWebView mExpandWebView;
    private KaiHuJsBridgeInterface listener;

    private KaiHuJsBridgeMgr() {
    }

    /**
     * Double-checked locking on the volatile field builds one instance lazily.
     */
    public static KaiHuJsBridgeMgr getInstance() {
        if (mgr == null) {
            synchronized (KaiHuJsBridgeMgr.class) {
                if (mgr == null) {
                    mgr = new KaiHuJsBridgeMgr();
                }
            }
        }
        return mgr;
    }

    /**
     * Clears only the static reference and this instance's listener; the next getInstance call
     * creates a fresh manager with no web view or listener.
     */
    public void destroy() {
        mgr = null;
        listener = null;
    }

    public ExpandWebView getExpandWebView() {
        return mExpandWebView;
    }

    public KaiHuJsBridgeInterface getListener() {
        return listener;
    }

    /**
     * data must be JSON object text. For {"a":1}, loadJavascript gets the bridge function name and
     * an object holding responseId "", handlerName "JGVideoInfo" and data {"a":1}. Invalid text is
     * caught and nothing is sent, and nothing is sent without a web view.
     */
    public void sendToJs(String data) {
        try {
            JSONObject obj = new JSONObject();
            JSONObject objData = new JSONObject(data);
            obj.put("responseId", "");
            obj.put("handlerName", NAME);
            obj.put(DATA, objData);
            if (mExpandWebView != null) {
                mExpandWebView.loadJavascript(METHOD, obj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setExpandWebView(ExpandWebView expandWebView) {
        mExpandWebView = expandWebView;
    }

    public void setListener(KaiHuJsBridgeInterface listener) {
        this.listener = listener;
    }

    public interface KaiHuJsBridgeInterface {
        void dataFromJs(String dataJson);
    }
}
