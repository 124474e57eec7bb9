package com.evtanix.plat.nethall.activity;

import android.content.Context;
import android.content.Intent;

import com.evtanix.plat.kaihu.activity.VideoActi;
import com.evtanix.plat.kaihu.manager.DataManager;
import com.evtanix.plat.kaihu.model.VideoParams;

/**
 * 委托视频页。
 *
 */
public class WtVideoActi extends VideoActi {

    public static Intent createIntent(Context context, VideoParams params) {
        Intent intent = new Intent(context, WtVideoActi.class);
        // VideoParams goes into the intent as an extra under the key "videoParams".
        intent.putExtra("videoParams", params);
        return intent;
    }

    @Override
    protected void onVideoSuccess() {
        // After a successful video this continues to ResetPwdActi.
        goTo(ResetPwdActi.class);
    }

    @Override
    protected void logPage(String module, String page) {
        // 页面日志
        DataManager.getInstance(that).logPage(module, page, "" + pageParam, "" + pageExtra);
    }

}
