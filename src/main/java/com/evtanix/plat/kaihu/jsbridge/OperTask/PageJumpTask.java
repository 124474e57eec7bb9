/*
 * Handles jumpPage requests that ReqApp does not route to sharing. For the "ymtz" action it either
 * opens the page described by a Jump parsed from the request, or, for webid "LocationPage", opens
 * the system app details settings screen for this app and then reports success. Any other action
 * gets error -1000.
 */
package com.evtanix.plat.kaihu.jsbridge.OperTask;

import android.content.Intent;
import android.net.Uri;

import com.evtanix.plat.kaihu.jump.Jump;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PageJumpTask extends WebOperTask {
    public PageJumpTask() {
    }

    @Override
    public void reqApp() throws JSONException {
        JSONObject rspObj = new JSONObject();
        JSONObject rspParamObj = new JSONObject();
        rspObj.put("param", rspParamObj);

        if("ymtz".equals(this.action)) {
            Jump jump = Jump.fromJson(jsonObj);
            if (jump != null) {
                CommonUtil.loadWebData(mActi, jump);
                // When a Jump parses, the method returns before rspWeb, so the page gets no reply
                // for this case.
                return;
            }

            if ("LocationPage".equals(jsonObj.optString("webid"))) {
                // A "package:" URI with this app's package name makes the settings screen show
                // this app.
                Uri packageUri = Uri.parse("package:" + mActi.getPackageName());
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri);
                IntentUtils.startIntent(mActi, intent);
            }
            // Success is reported even when webid is neither a Jump nor "LocationPage" and nothing
            // was opened.
            rspParamObj.put("errorNo", "0");
            rspParamObj.put("errorInfo", "succ");
        } else {
            rspParamObj.put("errorNo", "-1000");
            rspParamObj.put("errorInfo", "客户端该版本不支持该接口协议");
        }

        this.rspWeb(rspObj);
    }
}
