package com.evtanix.plat.kaihu.sdk.http;

import com.evtanix.plat.kaihu.sdk.http.request.HeaderRequest;
import com.evtanix.plat.kaihu.sdk.core.common.response.HttpResponse;

/**
 * 封装的网络请求和底层实现
 *
 */
public interface HttpExecutor {

    /**
     * 执行具体的网络请求
     *
     * @param request http请求
     * @return response 返回
     */
    HttpResponse execute3(HeaderRequest request);

    /**
     * 关闭httpexecutor
     */
    void shutdown();

    /**
     * 清除cookie
     */
    void clearCache();
}
