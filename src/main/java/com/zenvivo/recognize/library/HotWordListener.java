package com.zenvivo.recognize.library;

import com.zenvivo.recognize.library.h.HotWordResult;

/**
 * 热词设置结果接口
 */
public interface HotWordListener {

    /**
     * 结果回调
     *
     * @param result 设置结果
     */
    void onResult(HotWordResult result);

    /**
     * 完成回调
     *
     * @param result 热词设置结果
     */
    void onComplete(HotWordResult result);

    /**
     * 热词设置错误回调
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    void onError(int errorCode, String errorMsg);
}
