package com.evtanix.plat.kaihu.share;

import android.os.Bundle;

import a.l.b.a.a.a.b_2;

/**
 * Weibo's sign-in answer on the share page: the token is kept (ShareHelper) and the page reports
 * 0; a cancel reports -2, as back does; a failure -1. Each answer closes the page.
 */
class ShareAuthListener implements b_2.AuthListener {
    final ShareActi activity;

    ShareAuthListener(ShareActi activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle values) {
        ShareHelper.saveSinaAuthInfo(activity, new WeiboShare.AuthInfo(values));
        activity.sendErrorResult(0);
    }

    @Override
    public void onCancel() {
        activity.sendErrorResult(-2);
    }

    @Override
    public void onError(Exception e) {
        activity.sendErrorResult(-1);
    }
}
