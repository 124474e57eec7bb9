/*
 * Sends a request through the executor's HTTP engine and passes the response to one of three
 * handlers, finishing the task when the chosen handler returns true. Subclasses implement
 * handleBody and may override handleSuccess to take over every response before the default
 * routing.
 */
package com.evtanix.plat.kaihu.sdk.http.task;

import com.evtanix.plat.kaihu.sdk.http.request.BaseRequest;
import com.evtanix.plat.kaihu.sdk.http.request.HeaderRequest;
import com.evtanix.plat.kaihu.sdk.net.http.response.HttpResponse;
import com.evtanix.plat.kaihu.sdk.net.http.response.HttpResponse.ErrorType;

/**
 * 支持http的请求基类。
 *
 */
public abstract class HttpTask extends GuardedTask {

    protected HttpTask(int type, TaskExecutor engine) {
        super(type, engine);
    }

    /**
     * 处理非body，非成功的失败响应
     */
    protected boolean handleResponse(HttpResponse response) {
        // A null response is treated as a network error with status -1. The message is the error
        // type's format filled with the status code. onFail in Task notifies the watcher and
        // returns true, so by default the task finishes.
        ErrorType type = ErrorType.ERR_TYPE_NETWORK;
        int statusCode = -1;
        if (response != null) {
            type = response.getErrorType();
            statusCode = response.getStatusCode();
        }
        int code = type.getCode();
        String message = String.format(type.getMessageFormat(), statusCode);
        return onFail(code, message);
    }

    /**
     * 模板方法（1.执行网络请求,2.处理响应结果）
     */
    protected void execute(BaseRequest request) {
        // The request must be a HeaderRequest, or the cast throws ClassCastException to the
        // caller.
        HttpResponse response = engine.getEngine().execute3((HeaderRequest) request);
        boolean isExhausted = handleSuccess(response);
        if (!isExhausted) {
            // Successful responses go to handleBody. Anything else, including a null response,
            // goes to handleResponse.
            if (response != null && response.isSuccessful()) {
                isExhausted = handleBody(response);
            } else {
                isExhausted = handleResponse(response);
            }
        }
        if (isExhausted) {
            finish();
        }
    }

    /**
     * 子类可以重写以自行处理响应
     *
     * @param response
     * @return 默认返回false
     */
    protected boolean handleSuccess(HttpResponse response) {
        return false;
    }

    /**
     * 处理业务逻辑<br>
     * 主要用于解析返回body数据
     *
     * @param response
     * @return true表示彻底完成
     */
    protected abstract boolean handleBody(HttpResponse response);
}
