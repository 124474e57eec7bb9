package com.evtanix.plat.kaihu.activity.account;

import com.evtanix.plat.kaihu.model.ThirdUserInfo;
import com.evtanix.plat.kaihu.share.QqShare;
import com.evtanix.plat.kaihu.share.ShareCallback;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QQ user's info for a QQ sign-in: name, picture, place and gender go with the QQ open id to
 * the account server's third-party login. A failure goes to the sign-in listener.
 */
class ShareAuthCallback implements IUiListener {
    final LoginActi activity;
    final QqShare.AuthInfo authInfo;
    final ShareCallback listener;

    ShareAuthCallback(LoginActi activity, QqShare.AuthInfo authInfo, ShareCallback listener) {
        this.activity = activity;
        this.authInfo = authInfo;
        this.listener = listener;
    }

    @Override
    public void onComplete(Object response) {
        JSONObject user = (JSONObject) response;
        try {
            JSONObject info = new JSONObject().put("openid", authInfo.getOpenId())
                    .put("nickName", user.optString("nickname")).put("headurl", user.optString("figureurl_qq_2"))
                    .put("province", user.optString("province")).put("city", user.optString("city"))
                    .put("gender", user.optString("gender"));
            activity.loginWithThirdUser(ThirdUserInfo.parseJson(info.toString()));
        } catch (JSONException e) {
            listener.onResult(1);
        }
    }

    @Override
    public void onError(Object error) {
        listener.onResult(1);
    }

    @Override
    public void onCancel() {
        listener.onResult(-1);
    }
}
