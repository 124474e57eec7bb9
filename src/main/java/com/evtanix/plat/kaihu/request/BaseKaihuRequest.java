/*
 * Base for HTTP tasks that decode a response body as JSON and route it by result code.
 * parseResponse turns a successful response into text using the response charset, passes it
 * through processBody, parses it and calls handleJsonResult; any failure ends in onError with code
 * -6. handleJsonResult checks error_no: "0" goes to the subclass's parseData. Any other value is
 * checked first for login-expired texts, which post 1285, then for an apply-pending text, which is
 * rewritten as success. Subclasses override processBody, handleJsonResult or reportError to change
 * one step.
 */
package com.evtanix.plat.kaihu.request;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.response.HttpResponse;
import app.download.task.HttpTask;
import app.download.task.TaskManager;

abstract public class BaseKaihuRequest extends HttpTask {

    protected Context context;

    protected BaseKaihuRequest(Context context, int requestId, TaskManager manager) {
        super(requestId, manager);
        this.context = context;
    }

    @Override
    protected boolean parseResponse(HttpResponse response) {
        String body = "";
        try {
            if (response != null && response.isSuccess()) {
                String encoding = response.getCharset();
                body = new String(response.getData(), encoding);
                // The return value of processBody is ignored, so an override can only inspect the
                // body; the unmodified body is what gets parsed.
                processBody(body);
                JSONObject json = new JSONObject(body);
                return handleJsonResult(json);
            }
            // Covers a null response and a response that is not successful.
            return onError(-6, "响应数据为空");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return onError(-6,
                    String.format("平台数据异常(%s)", "UTF-8编码格式错误"));
        } catch (JSONException e) {
            e.printStackTrace();
            // With an empty argument the format yields the prefix followed by empty parentheses;
            // stripping both parentheses leaves the bare prefix.
            String msg = String.format("平台数据异常(%s)", "").replace("(", "").replace(")", "");
            // Only short bodies are shown to the user. A 20-character body is put inside the
            // parentheses, while an empty body or one of 50 or more characters keeps the bare
            // prefix.
            if (body.length() != 0 && body.length() < 50) {
                msg = String.format("平台数据异常(%s)", body);
            }
            return onError(
                    -6,
                    msg);
        }
    }

    protected String processBody(String body) {
        return body;
    }

    protected boolean handleJsonResult(JSONObject json) {
        String retVal = json.optString("error_no");
        if ("0".equals(retVal)) {
            return parseData(json);
        }
        String msg = json.optString("error_info");

        String retShowType = json.optString("error_show_type");
        if (!TextUtils.isEmpty(retShowType)) {
            // The show type and the info are joined with '&', so show type "1" and info "x" give
            // "1&x". The checks below compare this combined string, so a non-empty show type keeps
            // it from equalling their exact texts.
            msg = retShowType + "&" + msg ;
        }
        // 登录超时
        if (handleLoginExpired(msg, true)){
            return true;
        }
        // 申请已提交，正在处理中
        if (isApplyPending(msg)) {
            try {
                // With error_no set to "0", the repeated call takes the success branch and hands
                // this same JSON to parseData, so a pending application is treated as success.
                json.put("error_no", "0");
                json.put("error_info", "");
                return handleJsonResult(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return reportError(-6, retVal, msg);
            }
        }
        return reportError(-6, retVal, msg);
    }

    protected abstract boolean parseData(JSONObject json);

    /**
     * Matches three exact texts. When needPost is true, an error with code -6 is also reported
     * before 1285 is posted with the text. A match returns true so the caller stops handling the
     * response.
     */
    protected boolean handleLoginExpired(String msg, boolean needPost) {
        // 未登录或登录已失效
        if ("用户cookie验证失败".equals(msg) || "用户未登录或已超时".equals(msg) || "您还未登录".equals(msg)) {
            if (needPost) {
                reportError(-6, msg);
            }
            sendMessage(1285, msg);
            return true;
        }
        return false;
    }

    /**
     * Hook for subclasses. Here retVal is dropped and only the message reaches onError.
     */
    protected boolean reportError(int errCode, String retVal, String err) {
        return onError(errCode, err);
    }

    /**
     * 申请已提交，正在处理中, 直接当做成功回调
     */
    private boolean isApplyPending(String msg) {
        // Requires an exact match of the whole message; any extra text, including a show-type
        // prefix, fails the check.
        if ("您的开户申请已提交且仍在处理中，无法进行此操作，请等待申请结果！".equals(msg)){
            return true;
        }
        return false;
    }

    @Override
    protected void finish() {
        super.finish();
    }
}
