package com.evtanix.plat.kaihu.sdk.http.request;

/**
 * HTTP Head请求
 */
public class HeadRequest extends HeaderRequest {

    /**
     * 构造函数
     * @param url
     */
    public HeadRequest(String url) {
        // Only forwards the url; the cyclic id is assigned in BaseRequest.
        super(url);
    }
}
