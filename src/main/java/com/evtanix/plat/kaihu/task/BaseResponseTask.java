/*
 * Base for HTTP tasks. It decodes the body with the response's charset, lets a subclass rewrite
 * the text in preprocess, parses it as a JSON object and hands it to onJsonResult. onJsonResult
 * checks error_no and sends successes to the subclass's handleData. Empty responses, decode and
 * parse failures, and non-zero codes all end in handleError with failure type -6. Two texts are
 * special: login-expiry texts also post message 1285, and one fixed in-progress text is treated as
 * success.
 */
package com.evtanix.plat.kaihu.task;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.response.HttpResponse;
import app.net.task.HttpRequestTask;
import app.net.task.TaskManager;

public abstract class BaseResponseTask extends HttpRequestTask {
    protected Context context;

    protected BaseResponseTask(Context context, int taskType, TaskManager mTaskManager) {
        super(taskType, mTaskManager);
        this.context = context;
    }

    @Override
    protected boolean handleResponse(HttpResponse response) {
        String content = "";
        try {
            // A null response, or one without data, is reported as an empty-response error.
            if (response != null && response.hasData()) {
                content = new String(response.getData(), response.getCharset());
                content = preprocess(content);
                JSONObject json = new JSONObject(content);
                return onJsonResult(json);
            } else {
                return handleError(-6, "响应数据为空");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return handleError(-6, String.format("平台数据异常(%s)", "UTF-8编码格式错误"));
        } catch (JSONException ex) {
            ex.printStackTrace();
            String text = String.format("平台数据异常(%s)", "");
            // The empty placeholder leaves a bare pair of parentheses, which are stripped. Only a
            // non-empty body under 50 characters is shown inside them; for example, the body "abc"
            // gives the text ending in "(abc)", while longer bodies never reach the message.
            text = text.replace("(", "").replace(")", "");
            if (!TextUtils.isEmpty(content) && content.length() < 50) {
                text = String.format("平台数据异常(%s)", content);
            }
            return handleError(-6, text);
        }
    }

    /**
     * 预处理返回的数据，默认原样返回，子类可覆盖。
     */
    protected String preprocess(String source) {
        return source;
    }

    /**
     * code is accepted but not used; only failType and desc reach handleError.
     */
    protected boolean fail(int failType, String code, String desc) {
        return handleError(failType, desc);
    }

    protected abstract boolean handleData(JSONObject json);

    /**
     * 检查是否需要重新登录
     *
     * @param desc 错误信息
     * @param fail 是否同时发送错误
     * @return 需要重新登录时返回 true
     */
    protected boolean handleLoginExpired(String desc, boolean fail) {
        // The three texts must match exactly, so a desc that onJsonResult prefixed with a show
        // type and "&" does not match.
        if ("用户cookie验证失败".equals(desc) || "用户未登录或已超时".equals(desc) || "您还未登录".equals(desc)) {
            if (fail) {
                sendError(-6, desc);
            }
            sendMessage(1285, desc);
            return true;
        }
        return false;
    }

    protected boolean onJsonResult(JSONObject json) {
        String code = json.optString("error_no");
        if ("0".equals(code)) {
            return handleData(json);
        } else {
            String desc = json.optString("error_info");
            String showType = json.optString("error_show_type");
            if (!TextUtils.isEmpty(showType)) {
                // Example: show type 1 with info X yields desc "1&X".
                desc = showType + "&" + desc;
            }
            if (handleLoginExpired(desc, true)) {
                return true;
            } else if (isApplyInProgress(desc)) {
                // 申请仍在处理中时按成功结果处理
                try {
                    // Rewrites the JSON in place to a success code and re-enters onJsonResult, the
                    // overriding version when a subclass has one. If put throws, control falls
                    // through to the normal failure below.
                    json.put("error_no", "0");
                    json.put("error_info", "");
                    return onJsonResult(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return fail(-6, code, desc);
        }
    }

    private boolean isApplyInProgress(String desc) {
        String appleInProgress = "您的开户申请已提交且仍在处理中，无法进行此操作，请等待申请结果！";
        if (appleInProgress.equals(desc)) {
            return true;
        }
        return false;
    }

    @Override
    protected void finish() {
        super.finish();
    }
}
