/*
 * Callback object given to getIntent; the activity keeps it statically until onDestroy.
 */
package cn.com.ralvilix.chinastockopenaccount;

import org.json.JSONObject;

public interface THSBridge {
    void call(JSONObject json, ReqApp cb);
}
