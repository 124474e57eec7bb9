package com.evtanix.plat.kaihu.activity;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.Logger;

import sdk.weibo.open.legacy.api.StatusApi;

/**
 * Weibo's answer to the post: the progress closes and the result goes out through the
 * "action_weibo_rsp" broadcast; 0 when posted (the page closes), -1 when Weibo failed (the page
 * stays for another try).
 */
class ShareRequestListener implements StatusApi.Listener {
    final SinaWeiboShareActi activity;

    ShareRequestListener(SinaWeiboShareActi activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String response) {
        activity.dismissProgressDialog();
        activity.toast(R.string.kh_share_succesful);
        activity.sendResultBroadcast(0);
        activity.finish();
    }

    @Override
    public void onError(Exception e) {
        activity.dismissProgressDialog();
        Logger.error(SinaWeiboShareActi.TAG, e.getMessage());
        activity.toast(R.string.kh_share_error_normal);
        activity.sendResultBroadcast(-1);
    }
}
