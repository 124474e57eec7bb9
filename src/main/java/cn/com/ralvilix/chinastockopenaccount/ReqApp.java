package cn.com.ralvilix.chinastockopenaccount;

import org.json.JSONObject;

/**
 * The host's answer to a request the page sent through THSBridge.call.
 */
public interface ReqApp {
    void onResponse(JSONObject result);
}
