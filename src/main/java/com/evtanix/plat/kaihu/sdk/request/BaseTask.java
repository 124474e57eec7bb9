/*
 * Base for HTTP tasks that expect a JSON body. handleBody decodes the response bytes with the
 * response's charset and passes the text through the decodeData hook. It then parses the text and
 * hands the object to handleJson. handleJson treats error_no "0" as success and calls the
 * subclass's onSuccess. Otherwise it builds an error text, lets the login errors and the
 * pending-submission message take their own paths, and sends the rest through fail. Subclasses
 * supply onSuccess and may replace decodeData, fail or handleJson.
 */
package com.evtanix.plat.kaihu.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.sdk.net.http.response.HttpResponse;
import com.evtanix.plat.kaihu.sdk.http.task.HttpTask;
import com.evtanix.plat.kaihu.sdk.http.task.TaskExecutor;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有Task的基类
 */

public abstract class BaseTask extends HttpTask {

    protected Context context;

    protected BaseTask(Context con, int taskType, TaskExecutor engine) {
        super(taskType, engine);
        context = con;
    }

    /**
     * 判断是否是申请开户进行中的状态
     */
    private boolean isSubmitInProgress(String errorInfo) {
        boolean handled = false;
        if ("您的开户申请已提交且仍在处理中，无法进行此操作，请等待申请结果！".equals(errorInfo)) {
            handled = true;
        }
        return handled;
    }

    /**
     * Returns true only for the three session texts. In that case it always posts message 1285,
     * and posts the -6 error as well when notifyError is true. handleJson passes the combined
     * text, so a non-empty error_show_type prefix stops these exact matches.
     */
    protected boolean handleLoginError(String errorInfo, boolean notifyError) {
        boolean handled = false;
        if ("用户cookie验证失败".equals(errorInfo)
                || "用户未登录或已超时".equals(errorInfo)
                || "您还未登录".equals(errorInfo)) {
            handled = true;
            if (notifyError) {
                notifyError(-6, errorInfo);
            }
            notifyMessage(1285, errorInfo);
        }
        return handled;
    }

    /**
     * errorNo is dropped here, and only errorInfo reaches onFail.
     */
    protected boolean fail(int errorType, String errorNo, String errorInfo) {
        return onFail(errorType, errorInfo);
    }

    @Override
    protected void finish() {
        super.finish();
    }

    @Override
    protected boolean handleBody(HttpResponse response) {
        // Starts as "" so the JSONException branch can still read whatever text was decoded before
        // parsing failed.
        String data = "";
        try {
            if (response != null && response.isSuccessful()) {
                data = new String(response.getBody(), response.getCharset());
                data = decodeData(data);
                return handleJson(new JSONObject(data));
            } else {
                return onFail(-6, "响应数据为空");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return onFail(-6,
                    String.format("平台数据异常(%s)", "UTF-8编码格式错误"));
        } catch (JSONException e) {
            e.printStackTrace();
            // With no usable data the parentheses are stripped, giving just "平台数据异常". A body such
            // as "abc" (non-empty, under 50 chars) gives "平台数据异常(abc)" instead.
            String errInfo = String.format("平台数据异常(%s)", "");
            errInfo = errInfo.replace("(", "").replace(")", "");
            if (data != null && data.length() != 0 && data.length() < 50) {
                errInfo = String.format("平台数据异常(%s)", data);
            }
            return onFail(-6, errInfo);
        }
    }

    protected boolean handleJson(JSONObject jsonObj) {
        String errNo = jsonObj.optString("error_no");
        if ("0".equals(errNo)) {
            return onSuccess(jsonObj);
        }

        String errInfo = jsonObj.optString("error_info");
        String showType = jsonObj.optString("error_show_type");
        if (!TextUtils.isEmpty(showType)) {
            // For show type "1" and info "x" the text becomes "1&x".
            errInfo = showType + "&" + errInfo;
        }
        if (handleLoginError(errInfo, true)) {
            return true;
        }

        //“您的开户申请已提交且仍在处理中，无法进行此操作，请等待申请结果！”
        // 按照“操作成功”走
        if (isSubmitInProgress(errInfo)) {
            try {
                // Rewriting error_no to "0" makes the recursive call take the success branch, so
                // onSuccess runs on this same object.
                jsonObj.put("error_no", "0");
                jsonObj.put("error_info", "");
                return handleJson(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
                return fail(-6, errNo, errInfo);
            }
        }
        return fail(-6, errNo, errInfo);
    }

    /**
     * Returns the text unchanged by default. Subclasses whose bodies need decoding before JSON
     * parsing override it.
     */
    protected String decodeData(String rspData) {
        return rspData;
    }

    protected abstract boolean onSuccess(JSONObject jsonObj);
}
