/*
 * Turns the page's title, content and url fields into a share payload and opens the share dialog.
 */
package com.evtanix.plat.kaihu.jsbridge.OperTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主客户端的分享任务
 */
public class ThsShareTask extends ShareTask {

    @Override
    public void reqApp() throws JSONException {
        if(jsonObj == null){
            return;
        }

        // optString gives an empty string for a missing key, and the one content value feeds both
        // wxContent and wbContent.
        String title = jsonObj.optString("title");
        String content = jsonObj.optString("content");
        String shareUrl = jsonObj.optString("url");

        JSONObject jo = new JSONObject();
        jo.put("wxContent", content);
        jo.put("wbContent", content);
        jo.put("title", title);
        jo.put("shareUrl", shareUrl);

        showShareDialog(mActi, jo);
    }
}
