/*
 * Forwards HTTP requests from the web page through the app's NetworkManager, returns each result
 * to the page as JSON, and cancels pending requests when the page asks. reqApp reads the action
 * and the "param" object from the request data. For "httpRequest" it builds the request, adds the
 * headers, registers a response callback and sends the request. It then stores the id from
 * sendWithCallback in the static reqMap under the page's requestId. For "cancelHttpRequest" it
 * takes that id back out of reqMap and cancels it. The callback removes its own entry, builds a
 * {body, status, header} object and sends it through rspWeb.
 */
package com.evtanix.plat.kaihu.jsbridge.OperTask;

import android.os.Build;

import app.http.response.HttpResponse;
import app.http.client.Header;
import app.http.request.HttpRequest;
import app.http.request.RequestBase;

import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.support.NetworkManager;
import com.evtanix.plat.kaihu.util.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//http 交互

public class ForwardReqTask extends WebOperTask {
    /**
     * Static, so one map serves every ForwardReqTask instance. It maps a page requestId to the
     * network task id. A reused requestId overwrites the earlier id, and every request sent
     * without a requestId shares the key "". An entry leaves the map when its response arrives or
     * when it is cancelled.
     */
    private static final HashMap<String, Integer> reqMap = new HashMap(3);
    private NetworkManager mTaskManager;

    public ForwardReqTask() {
    }

    /**
     * The header string holds name=value pairs joined by "&". For example, "a=1&b" adds header a
     * with value "1" and header b with an empty value. split("=") cuts at every '=', so "k=x=y"
     * sends only "x" as the value. A null or empty string adds no headers.
     */
    private void addReqHeader(HttpRequest request, String strHeader) {
        if (strHeader != null && !strHeader.isEmpty()) {
            String[] strHeaders = strHeader.split("&");

            for (int i = 0; i < strHeaders.length; ++i) {
                String[] tempStr = strHeaders[i].split("=");
                if (tempStr.length > 0) {
                    request.addHeader(tempStr[0],
                            (tempStr.length > 1) ? tempStr[1] : "");
                }
            }
        }
    }

    @Override
    public void reqApp() throws JSONException {
        // The manager is fetched on each call, using the application context rather than the
        // activity.
        this.mTaskManager = NetworkManager
                .getInstance(AppContextUtil.getAppContext(this.mActi));
        // optJSONObject gives null when "param" is missing. In that case neither branch runs and
        // the page gets no reply.
        JSONObject dataObj = this.jsonObj.optJSONObject("param");
        String action = this.jsonObj.optString("action");
        if (dataObj != null) {
            if ("httpRequest".equals(action)) {
                String url = dataObj.optString("url");
                String method = dataObj.optString("method");
                String postData = dataObj.optString("postData");
                String header = dataObj.optString("header");
                final String requestId = dataObj.optString("requestId", "");
                // The encoding passed to buildRequest is always utf-8, whatever the page sends.
                String enctype = "utf-8";

                HttpRequest request = HttpUtils.buildRequest(url, postData,
                        enctype, method);
                addReqHeader(request, header);
                request.setListener(new RequestBase.EmptyResponseCallback() {
                    @Override
                    public void onResponse(HttpResponse resp) {
                        // The entry is removed before any other check, so a later cancel with this
                        // requestId finds nothing, even when the activity is already gone.
                        ForwardReqTask.reqMap.remove(requestId);
                        // Activity.isDestroyed exists only from API 17, so older devices skip that
                        // check. A destroyed or finishing activity drops the response.
                        if (Build.VERSION.SDK_INT < 17 || !mActi.isDestroyed()) {

                            if (mActi.isFinishing()) {
                                return;
                            }
                            JSONObject rspObj = new JSONObject();
                            Object body = "";
                            int statusCode = resp.getStatusCode();

                            try {
                                JSONObject headJson = new JSONObject();
                                // A status of zero or below means no HTTP response was received.
                                // The status becomes the error type's code, the body becomes
                                // {error_code, error_info}, and the header object stays empty.
                                if (statusCode <= 0) {
                                    HttpResponse.ErrorType errorType = resp
                                            .getErrorType();
                                    statusCode = errorType.getErrorCode();
                                    JSONObject errorObj = new JSONObject();
                                    body = errorObj;
                                    errorObj.put("error_code",
                                            errorType.getErrorCode());
                                    errorObj.put("error_info",
                                            errorType.getErrorInfo());
                                } else {
                                    // When several headers share a name, only the last value is
                                    // kept, because put overwrites.
                                    Header[] headers = resp.getHeaders();
                                    if (headers != null) {
                                        Header[] headerArray = headers;
                                        int headerCount = headers.length;

                                        for (int i = 0; i < headerCount; ++i) {
                                            Header temp = headerArray[i];
                                            headJson.put(temp.getName(),
                                                    temp.getValue());
                                        }
                                    }

                                    byte[] body2 = resp.getData();
                                    String s_body = "";
                                    if (body2 != null) {
                                        // The String(byte[]) constructor decodes with the platform
                                        // default charset, not the utf-8 given to buildRequest.
                                        s_body = new String(body2);
                                        body = s_body;
                                    }

                                    // The body is first parsed as a JSON object, then as an array,
                                    // and otherwise stays a string. For example, "[1,2]" fails as
                                    // an object and becomes a JSONArray. Missing data leaves
                                    // s_body as "", both parses fail, and body stays "".
                                    try {
                                        body = new JSONObject(s_body);
                                    } catch (JSONException objectError) {
                                        objectError.printStackTrace();

                                        try {
                                            body = new JSONArray(s_body);
                                        } catch (JSONException arrayError) {
                                            arrayError.printStackTrace();
                                        }
                                    }
                                }

                                rspObj.put("body", body);
                                rspObj.put("status", statusCode);
                                rspObj.put("header", headJson);
                                ForwardReqTask.this.rspWeb(rspObj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
                // The task id is stored only after the request has been handed to the manager.
                int temp = this.mTaskManager.sendWithCallback(request);
                reqMap.put(requestId, temp);
            } else if ("cancelHttpRequest".equals(action)) {
                String cancelRequestId = dataObj
                        .optString("cancelRequestId");
                // remove returns null for an unknown or already finished requestId, and then there
                // is nothing to cancel.
                Integer cancelTId = reqMap.remove(cancelRequestId);
                if (cancelTId != null) {
                    this.mTaskManager.cancel(cancelTId.intValue());
                }

                // The page gets a success reply even when no request was cancelled.
                JSONObject obj = new JSONObject();
                obj.put("errorNo", 0);
                obj.put("errorInfo", "success");
                this.rspWeb(obj);
            }
        }
    }
}
