package app.net.task;

import app.http.request.HttpRequest;
import app.http.request.RequestBase;
import app.http.response.HttpResponse;

/**
 * HTTP请求任务类
 * 子类需要重写handleResponse方法解析接口返回数据, 可重写checkResponse方法先行处理响应,
 * checkResponse返回false且响应成功时继续执行handleResponse
 */
public abstract class HttpRequestTask extends SafeTask {

    protected HttpRequestTask(int taskType, TaskManager engine) {
        super(taskType, engine);
    }

    /**
     * 处理请求
     * @param request HTTP请求体
     */
    protected void handleRequest(RequestBase request) {
        // request must be an HttpRequest or the cast throws. SafeTask.run then reports the
        // exception and finishes the task.
        HttpResponse response = engine.getHttpEngine().execute((HttpRequest) request);
        boolean handled = checkResponse(response);
        if (!handled) {
            // Only a successful response reaches handleResponse. A null response or any
            // other response takes the error path.
            if (response != null && response.isSuccess()) {
                handled = handleResponse(response);
            } else {
                handled = onResponseError(response);
            }
        }
        // The task finishes only if the chosen handler returned true, otherwise it stays
        // registered in TaskManager.
        if (handled) {
            finish();
        }
    }

    /**
     * 请求服务器后，处理错误信息
     * @param response http服务器返回的网络数据
     * @return true 处理成功
     */
    protected boolean onResponseError(HttpResponse response) {
        HttpResponse.ErrorType type = null;
        int code = -1;
        if (response != null) {
            type = response.getErrorType();
            code = response.getStatusCode();
        } else {
            // A null response is reported as a network error, with -1 filled into the message
            // format.
            type = HttpResponse.ErrorType.ERR_TYPE_NETWORK;
        }
        return handleError(type.getErrorCode(), String.format(type.getErrorInfo(), code));
    }

    /**
     * 处理HTTP服务器返回的任务
     * @param response http服务器返回的网络数据
     * @return 'true' 该方法会拦截接下来的流程，不会执行handleResponse方法 
     */
    protected boolean checkResponse(HttpResponse response) {
        return false;
    }

    /**
     * 解析HTTP服务器返回的网络数据
     * @param response
     * @return 返回true时任务结束
     */
    protected abstract boolean handleResponse(HttpResponse response);

}
