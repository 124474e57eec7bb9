/*
 * Opens BrowserActivity for the "url" value read by loadParams.
 */
package com.evtanix.plat.kaihu.jump;

import android.content.Context;

import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.util.IntentUtils;

/**
 * 跳转到浏览器页
 */

public class BrowserJump extends Jump {

    String url;

    @Override
    public void perform(Context context, JumpListener listener) {
        // Success is reported right after the start request, not once the page loads; a missing
        // url passes null.
        IntentUtils.startIntent(context, BrowserActivity.createIntent(context, "", getUrl()));
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public String getUrl() {
        return url;
    }

    public void loadParams(KeyValueList pairs) {
        url = pairs.getUrl();
    }

}
