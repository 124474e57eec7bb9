package com.evtanix.plat.nethall.activity;

import android.content.Context;
import android.content.Intent;

import com.evtanix.plat.kaihu.activity.khstep.VideoActi;
import com.evtanix.plat.kaihu.manager.DataManager;
import com.evtanix.plat.kaihu.model.VideoParams;

/**
 * 委托视频页。
 *
 */
public class WtVideoActi extends VideoActi {

    // Page-log parameter and extra sent with logPage; no page of the hall sets them yet.
    protected String pageParam, pageExtra;

    public static Intent createIntent(Context context, VideoParams params) {
        Intent intent = new Intent(context, WtVideoActi.class);
        // VideoParams goes into the intent as its JSON text under the key "videoParams", as VideoActi reads it.
        intent.putExtra("videoParams", params.toString());
        return intent;
    }

    @Override
    protected void onVerified() {
        // After a successful video this continues to ResetPwdActi.
        super.onVerified();
        goTo(ResetPwdActi.class);
    }

    protected void logPage(String module, String page) {
        // 页面日志
        DataManager.getInstance(that).logPage(module, page, "" + pageParam, "" + pageExtra);
    }

}
