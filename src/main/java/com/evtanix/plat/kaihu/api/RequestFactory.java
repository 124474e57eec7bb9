package com.evtanix.plat.kaihu.api;

import androidx.collection.ArrayMap;

import java.util.Map;

import lib.frame.core.request.NetRequest;

/**
 * Builds the account server's requests that are handed on as a whole (NetRequest).
 */
public class RequestFactory {
    private static final RequestFactory INSTANCE = new RequestFactory();

    public static RequestFactory getInstance() {
        return INSTANCE;
    }

    /** Login with a WeChat sign-in: the server signs in the WeChat user the token belongs to. */
    public NetRequest createWeChatLoginRequest(String accessToken, String openId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        return new NetRequest("loginByWeChat", params);
    }
}
