/*
 * Activity that, when its intent carries a "type" extra of 0, builds a Weibo SSO handler and API
 * object through WeiboShare, passes each incoming intent to the handler and forwards activity
 * results to the API object. A back press broadcasts "action_weibo_rsp" with errorNo -2 and then
 * finishes. createIntent builds the intent that starts it.
 */
package com.evtanix.plat.kaihu.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evtanix.plat.kaihu.activity.BaseAbsActivity;
import com.evtanix.plat.kaihu.util.Logger;

public class ShareActi extends BaseAbsActivity {
    private com.sina.weibo.sdk.api.a.e_2 ssoHandler;
    private a.l.b.a.a.a.b_2 weiboApi;

    /**
     * The handler is created and given the current intent before the API object gets its
     * ShareAuthListener; onNewIntent takes a null ssoHandler to mean this has not run yet.
     */
    private void initShare() {
        this.ssoHandler = WeiboShare.createSsoHandler((Context) that);
        this.ssoHandler.a(getIntent(), null);
        this.weiboApi = WeiboShare.createWeiboApi(that);
        this.weiboApi.a(new ShareAuthListener(this));
    }

    /**
     * A missing extra reads as -1, so only an explicit type of 0 counts as a share request.
     */
    private boolean isShareRequest() {
        return getIntent().getIntExtra("type", -1) == 0;
    }

    @Override
    public void initPage(Bundle savedInstanceState) {
        if (isShareRequest()) {
            initShare();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(this.tag, "onActivityResult");
        // Same check as initPage, which is the only place weiboApi is assigned.
        if (isShareRequest()) {
            this.weiboApi.a(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendErrorResult(-2);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that isShareRequest and initShare read the new extras
        // rather than the launch intent.
        setIntent(intent);
        if (isShareRequest()) {
            // A first intent that was not type 0 left both fields null, so the full set-up runs
            // here instead of only re-feeding the handler.
            if (this.ssoHandler == null) {
                initShare();
            } else {
                this.ssoHandler.a(intent, null);
            }
        }
    }

    public static Intent createIntent(Context context, int type) {
        Intent intent = new Intent(context, ShareActi.class);
        intent.putExtra("type", type);
        return intent;
    }

    final void sendErrorResult(int errorNo) {
        Intent intent = new Intent("action_weibo_rsp");
        intent.putExtra("errorNo", errorNo);
        sendBroadcast(intent);
        finish();
    }
}
