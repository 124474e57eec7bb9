/*
 * Opens the url key's value in BrowserActivity and reports success right after the start request,
 * without waiting for the page.
 */
package com.evtanix.plat.kaihu.sdk.jump;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.activity.BrowserActivity;
import com.evtanix.plat.kaihu.sdk.util.IntentUtil;

public class WebJump extends Jump {
    String url;

    public void parse(KeyValueList kvList) {
        this.url = kvList.getUrl();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void execute(Context context, JumpListener listener) {
        IntentUtil.startIntent(context, BrowserActivity.createIntent(context, "", getUrl()));
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
