package com.evtanix.plat.kaihu.activity.account;

import com.evtanix.plat.kaihu.model.ThirdUserInfo;
import com.evtanix.plat.kaihu.share.ShareCallback;

import org.json.JSONException;
import org.json.JSONObject;

import lib.weibo.client.user.api.WeiboUserApi;

/**
 * The Weibo user for a Weibo sign-in: id, name, picture, place and gender go to the account
 * server's third-party login. A failure goes to the sign-in listener.
 */
class SdkLoginCallback implements WeiboUserApi.Listener {
    final LoginActi activity;
    final ShareCallback listener;

    SdkLoginCallback(LoginActi activity, ShareCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onComplete(String response) {
        try {
            JSONObject user = new JSONObject(response);
            JSONObject info = new JSONObject().put("openid", user.optString("idstr"))
                    .put("nickName", user.optString("screen_name")).put("headurl", user.optString("profile_image_url"))
                    .put("province", user.optString("location")).put("gender", user.optString("gender"));
            activity.loginWithThirdUser(ThirdUserInfo.parseJson(info.toString()));
        } catch (JSONException e) {
            listener.onResult(1);
        }
    }

    @Override
    public void onError(Exception e) {
        listener.onResult(1);
    }
}
