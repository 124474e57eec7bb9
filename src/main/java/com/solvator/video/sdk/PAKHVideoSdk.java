/*
 * Sets the service endpoints for a chosen environment, fetches a remote app configuration, and
 * decides whether a channel passes a server-side draw. setEnv writes URLs and credentials into
 * GlobalConstants, and queryConfig and the channel check later read them. So setEnv should run
 * before either check. Both check methods store the channel in static state and then call
 * queryConfig on a background thread. checkChannel then either reuses draw results cached in the
 * "config" preferences or, after 24 hours, fetches new ones with a signed request built by
 * formatRequestParam. isChannelExists matches the cached results against the static channelId and
 * sets isChannelPassed.
 */
package com.solvator.video.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.openacc.core.Head;
import com.pingan.paphone.GlobalConstants;
import com.pingan.paphone.utils.HttpUtils;
import com.pingan.paphone.utils.Params;
import com.pingan.paphone.utils.SharedPrefUtils;
import com.jalvirex.mobile.account_pa.utils.PLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk
 */
public class PAKHVideoSdk {

    /**
     * Log tag passed to every PLogger call in this class.
     */
    private static final String TAG = "PAKHVideoSdk";

    /**
     * 返回码key
     */
    public static final String RET_ERROR_CODE = "pakh_video_sdk_error_code";
    /**
     * 返回描述key
     */
    public static final String RET_ERROR_MSG = "pakh_video_sdk_error_msg";
    /**
     * 请求标识key
     */
    public static final String RET_SIP_MSG = "pakh_video_sdk_sip_msg";
    /**
     * 返回码
     */
    public static final int RESULT_CODE = 1052688;
    /**
     * 权限检查
     */
    public static final int VIDEO_PERMISSION_DENIED = 1052704;


    /**
     * 环境
     */
    // fat
    public static final int FAT = 0;
    // s1
    public static final int UAT_IN = 1;
    // s2
    public static final int UAT_OUT = 2;
    // 生产
    public static final int PRO = 3;

    /**
     * Overwritten by each checkChannel or checkChannelX call. isChannelExists compares against
     * whatever value was written last, so two overlapping checks for different channels share one
     * value.
     */
    public static String channelId;
    private static String userId;
    /**
     * 渠道抽签结果
     */
    private static boolean isChannelPassed;

    /**
     * Records the ids and runs queryConfig, then reports checkPassed whether the configuration
     * query succeeds or fails. No draw lookup is made. The callback is called without a null
     * check, so it must be non-null.
     */
    public static void checkChannelX(final Context context, final String channelId, String userId,  final CheckChannelCallback callback) {
        PAKHVideoSdk.userId = userId;
        PAKHVideoSdk.channelId = channelId;


        // queryConfig calls back from its own worker thread or the HTTP callback, not from the
        // caller's thread.
        queryConfig(context, channelId, new QueryConfigCallback() {
            @Override
            public void onFinished() {
                // The success and failure branches both end with isChannelPassed true.
                isChannelPassed = true;
                callback.checkPassed();
            }

            @Override
            public void onFailed() {
                isChannelPassed = true;
                callback.checkPassed();
            }
        });
    }

    /**
     * If appId is empty, this returns before any work, and the callback is never invoked.
     * Otherwise the configuration query runs first. channelIds must be non-null whenever the
     * cached draw results are older than a day, because the refresh loop reads its length.
     */
    public static void checkChannel(final Context context, final String appId, String userId, final String channelId, final String[] channelIds, final String packageName , final CheckChannelCallback callback) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        PAKHVideoSdk.userId = userId;
        PAKHVideoSdk.channelId = channelId;
        // A failed configuration query goes straight to checkFailed, and the draw is neither
        // fetched nor read from cache.
        queryConfig(context, channelId, new QueryConfigCallback() {
            @Override
            public void onFinished() {
                // 缓存的有效期为24小时
                long lastTime = (long) SharedPrefUtils.getValue(context, "config", "lastCheckChannelTime", (long) 0);
                // Becomes true only when the saved refresh time is more than 24 hours old. The
                // stored default is 0, so the first call on a device always refreshes.
                boolean exceedOneDay = false;
                long nowTime = System.currentTimeMillis();

                // The limit is 24*60*60*1000 = 86,400,000 ms. If the last refresh was 86,400,001
                // ms ago, the results are fetched again; at exactly 86,400,000 ms the cache is
                // still used.
                if (nowTime - lastTime > (long) 24 * 60 * 60 * 1000) {
                    exceedOneDay = true;
                }
                if (exceedOneDay) {
                    // The draw request runs on a separate thread, so network work stays off the
                    // thread that delivered the configuration callback.
                    new Thread() {
                        @Override
                        public void run() {

                            // Joins the ids with "-" and no trailing separator. For example,
                            // {"a","b","c"} gives "a-b-c", a single id gives just that id, and an
                            // empty array gives "".
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; i < channelIds.length; i++) {
                                buffer.append(channelIds[i]);

                                // 除了最后一个渠道之后，都需要加”-“号
                                if (i != channelIds.length -1) {
                                    buffer.append("-");
                                }
                            }

                            // Header map sent with the draw request. The body is sent as JSON
                            // text, not as form fields.
                            Params headParams = new Params();
                            headParams.put("accessSign", "OpenID");
                            headParams.put("Content-Type", "application/json");

                            try {
                                JSONObject bodyJson = new JSONObject();
                                bodyJson.put("channel_ids", buffer.toString());
                                bodyJson.put("app_id", appId);
                                bodyJson.put("channel_code", packageName);
                                // Fixed "source" value for this request. queryConfig sends its
                                // own, different source value to the configuration service.
                                bodyJson.put("source", "2");

                                // 这里的bodyJson是字符串需要一个方法统一处理报文
                                String data = formatRequestParam(bodyJson.toString());

                                // Logs the complete wrapped request, including the head with its
                                // signature and timestamp.
                                PLogger.i(TAG, data);

                                // The draw endpoint comes from GlobalConstants, so it reflects the
                                // last setEnv call.
                                HttpUtils.post(GlobalConstants.OPENACC_CHECK_CHANNEL_URL, headParams, data, new HttpUtils.HttpRequestCallback() {
                                    @Override
                                    public void onSuccess(String result) {

                                        try {
                                            PLogger.i(TAG, result);

                                            JSONObject jsonObject = new JSONObject(result);
                                            String resCode = jsonObject.getString("resCode");
                                            // Any resCode other than "0" clears the cached results
                                            // but leaves lastCheckChannelTime unchanged. Because
                                            // of that, the next call does not trust the stale time
                                            // alone and fetches again.
                                            if (!resCode.equals("0")) {
                                                SharedPrefUtils.setValue(context, "config", "checkChannelResults", "");
                                                isChannelPassed = false;
                                                callback.checkFailed();
                                                return;
                                            }
                                            // A missing resBody, or one that is not an array,
                                            // throws JSONException. That lands in the catch below
                                            // and is reported as passed.
                                            JSONArray array = jsonObject.getJSONArray("resBody");

                                            // The timestamp is saved only on a good response. The
                                            // results are saved next, so isChannelExists reads the
                                            // array just stored.
                                            SharedPrefUtils.setValue(context, "config", "lastCheckChannelTime", System.currentTimeMillis());
                                            SharedPrefUtils.setValue(context, "config", "checkChannelResults", array.toString());

                                            if (isChannelExists(context)) {
                                                isChannelPassed = true;
                                                callback.checkPassed();
                                            } else {
                                                isChannelPassed = false;
                                                callback.checkFailed();
                                            }
                                        } catch (JSONException e) {
                                            // A reply that is not valid JSON, or lacks resCode, is
                                            // treated as a pass rather than a failure.
                                            e.printStackTrace();
                                            isChannelPassed = true;
                                            callback.checkPassed();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String errorMsg) {
                                        // A network failure reaches the caller as checkPassed, and
                                        // the cache is left as it was.
                                        isChannelPassed = true;
                                        callback.checkPassed();
                                    }
                                });

                            } catch (Exception e) {
                                // An error while building or sending the request reports
                                // checkFailed, unlike the failures handled inside the HTTP
                                // callback.
                                e.printStackTrace();

                                isChannelPassed = false;
                                callback.checkFailed();
                            }
                        }
                    }.start();
                } else {
                    // Within the 24-hour window, only the cached results are consulted, and no
                    // request is sent.
                    if (isChannelExists(context)) {
                        isChannelPassed = true;
                        callback.checkPassed();
                    } else {
                        isChannelPassed = false;
                        callback.checkFailed();
                    }
                }
            }

            @Override
            public void onFailed() {
                isChannelPassed = false;
                callback.checkFailed();
            }
        });

    }

    /**
     * Returns the SHA-1 digest of the string's bytes in the platform default charset, as 40
     * lowercase hex characters. It returns null only if the runtime lacks SHA-1.
     */
    private static String encrypt(String str) {
        byte[] plainText = str.getBytes();
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
            // Converts the plain text into a hash
            messageDigest.update(plainText);
            byte[] hashedBytes = messageDigest.digest();
            return bytes2Hex(hashedBytes);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Turns each byte into exactly two lowercase hex characters, so a 20-byte digest gives 40
     * characters.
     */
    private static String bytes2Hex(byte[] byteArray) {
        // 每个字节转换成两位十六进制字符
        String md5str = "";
        for (int i = 0; i < byteArray.length; i++) {
            // The mask stops sign extension. For example, byte -1 becomes 255, giving "ff" rather
            // than "ffffffff", and byte 10 gives "a".
            String tmp = Integer.toHexString(byteArray[i] & 0xFF);
            // Pads single-digit values, so byte 10 appends "0a" and every byte keeps two
            // characters.
            if (tmp.length() == 1) {
                md5str += "0";
            }
            md5str += tmp;
        }
        return md5str;
    }


    /**
     * Wraps a JSON body string in a head/body envelope. The head's sign is SHA-1 of the app secret
     * followed by the exact body text. The body is pasted in verbatim rather than re-serialized,
     * so the signed text and the sent text match character for character. For example, body
     * {"x":1} becomes {"head":{...},"body":{"x":1}}.
     */
    private static String formatRequestParam(String bodyParam) {
        Head head = new Head();
        head.setAppId(GlobalConstants.OPENACC_APP_ID);
        head.setFormat("json");
        head.setOpenId("openacc");
        // appSecret + bodyJson
        head.setSign(encrypt(GlobalConstants.OPENACC_APP_SECRET + bodyParam));
        // The timestamp is local time from getCurrentTime, not epoch millis.
        head.setTimestamp(getCurrentTime());
        Gson gson = new Gson();
        String headPram = gson.toJson(head);
        String param = "{\"head\":" + headPram + ",\"body\":" + bodyParam + "}";
        return param;
    }

    /**
     * Formats the current moment in the default time zone with pattern yyyy-MM-dd HH:mm:ss, giving
     * a 19-character string. A new formatter is made on every call.
     */
    private static String getCurrentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        String dateStr = simpleDateFormat.format(new Date());
        return dateStr;
    }

    /**
     * 检查缓存的抽签结果中当前渠道是否通过
     * @param context
     * @return
     */
    private static boolean isChannelExists(Context context) {

        // If nothing is cached, or the last response cleared the cache, the result is false.
        String resultStr = (String) SharedPrefUtils.getValue(context, "config", "checkChannelResults", "");
        if (TextUtils.isEmpty(resultStr)) {
            return false;
        }
        try {
            // Scans the cached entries in order and stops at the first match. Each entry must be
            // an object with string fields "results" and "pass". A missing field throws
            // JSONException, which ends the scan and returns false, even if a later entry would
            // have matched.
            JSONArray array = new JSONArray(resultStr);
            for (int i = 0; i < array.length(); i++) {

                JSONObject jsonObject = (JSONObject) array.get(i);
                String results = jsonObject.getString("results");
                String pass = jsonObject.getString("pass");

                // 渠道相等并且抽签通过
                if (results.equals(channelId) && pass.equals("1")) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 查询服务配置
     *
     * @param channelId 渠道
     */
    public static void queryConfig(final Context context, final String channelId, final QueryConfigCallback callback) {

        // Starts one new thread per call. The callback may be null, and every path checks it
        // before calling.
        new Thread() {
            @Override
            public void run() {
                Params params = new Params();
                // Fixed query fields, plus the channel being checked.
                params.put("source", "0");
                params.put("channelId", channelId);
                params.put("platform", "1");

                // The optional sourceKey comes from the "sp_sp" preferences and is added only when
                // non-empty.
                String sourceKey = (String) SharedPrefUtils.getValue(context, "sp_sp", "sourceKey", "");
                if (!TextUtils.isEmpty(sourceKey)) {
                    params.put("sourceKey", sourceKey);
                }

                PLogger.i(TAG, params.toString());
                Params otherParams = new Params();
                // The request goes to GlobalConstants.SERVICE_URL with an empty header map.
                HttpUtils.sendPostRequest(GlobalConstants.SERVICE_URL, otherParams, params, new HttpUtils.HttpRequestCallback() {
                    @Override
                    public void onFailure(String errorMsg) {
                        PLogger.w(TAG, "获取服务地址失败，失败原因：" + errorMsg);
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            try {
                                // toString(1) pretty-prints with a one-space indent for the log.
                                // If that fails, the raw response text is logged instead.
                                PLogger.i(TAG, "nativeConfig response:" + json.toString(1));
                            } catch (JSONException e) {
                                PLogger.i(TAG, "nativeConfig response:" + response);
                            }

                            // Only responseCode "0" counts as success. A missing responseCode
                            // throws JSONException, and the outer catch reports onFailed.
                            if ("0".equals(json.getString("responseCode"))) {

                                JSONObject data = new JSONObject();
                                // Copies a fixed set of keys under the same names. serviceUrlType
                                // defaults to "1" when absent; the other string fields default to
                                // "" and the int fields to 0.
                                data.put("serviceUrlType", json.optString("serviceUrlType", "1"));
                                data.put("abandonedQueueUrl", json.optString("abandonedQueueUrl"));
                                data.put("pollingExtensionUrl", json.optString("pollingExtensionUrl"));
                                data.put("addLogUrl", json.optString("addLogUrl"));
                                data.put("mcpQueueInfoUrl", json.optString("mcpQueueInfoUrl"));
                                data.put("refreshUrl", json.optString("refreshUrl"));
                                data.put("getExtensionUrl", json.optString("getExtensionUrl"));
                                data.put("releaseExtensionUrl", json.optString("releaseExtensionUrl"));
                                data.put("mcpCallUrl", json.optString("mcpCallUrl"));
                                data.put("videoCalled", json.optString("videoCalled"));
                                data.put("setCustomType", json.optString("setCustomType"));
                                data.put("systemId", json.optString("systemId"));
                                data.put("registerTryNum", json.optInt("registerTryNum"));
                                data.put("registerInterval", json.optInt("registerInterval"));
                                data.put("picompressionMin", json.optInt("picompressionMin"));
                                data.put("occupiedInterval", json.optInt("occupiedInterval"));
                                data.put("screenshotsType", json.optString("screenshotsType"));

                                data.put("carmeraType", json.optString("carmeraType"));
                                data.put("getCarmeraURL", json.optString("getCarmeraURL"));
                                data.put("getH5webURL", json.optString("getH5webURL"));
                                data.put("saveVideoflowSNURL", json.optString("saveVideoflowSNURL"));

                                // Each success replaces the whole configJson string. Any failure
                                // leaves the previous value in place.
                                GlobalConstants.configJson = data.toString();

                                if (callback != null) {
                                    callback.onFinished();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed();
                                }
                            }

                        } catch (JSONException e) {
                            PLogger.w(TAG, "获取服务地址失败，失败原因：" + e.getMessage());
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Stays UAT_OUT until setEnv is called. Only the static assignment and setEnv write it.
     */
    public static int env = UAT_OUT;

    /**
     * 设置环境
     * @param _env 0 fat 1 s1 2 s2 3 生产
     */
    public static void setEnv(int _env) {
        // The value is stored even when it matches no case. In that case GlobalConstants keeps its
        // previous URLs, apart from the system-property override below.
        env = _env;
        switch (_env) {
            case FAT:
                GlobalConstants.SERVICE_URL = "http://fat.example:30074/oas/restapi/service?serviceKey=getNativeAppConfig";
                GlobalConstants.serverPath = "http://fat.example:30074/ydkh/servlet/json";
                GlobalConstants.MCP_URL_PRE = "http://203.0.113.10:8090/eim-mcp-portal/";
                GlobalConstants.Connected_Video_Flag_URL = "http://fat.example:30074/papp/oas/oas_video_queue.connectedVideoFlag";

                // appid
                GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_FAT;
                // secret
                GlobalConstants.OPENACC_APP_SECRET =  GlobalConstants.OPENACC_APP_SECRET_FAT;
                // 查渠道接口地址
                GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_FAT;
                // openacc 挂断保存地址
                GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_FAT;
                break;
            // UAT_IN and UAT_OUT assign the same values to every field, so choosing either gives
            // the same endpoints and credentials.
            case UAT_IN:
                GlobalConstants.SERVICE_URL = "https://uat-api.example/oas/restapi/service?serviceKey=getNativeAppConfig";
                GlobalConstants.serverPath = "https://uat.example/ydkh/servlet/json";
                GlobalConstants.MCP_URL_PRE = "http://203.0.113.10:8090/eim-mcp-portal/";
                GlobalConstants.Connected_Video_Flag_URL = "https://uat.example/papp/oas/oas_video_queue.connectedVideoFlag";

                // appid
                GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_UAT;
                // secret
                GlobalConstants.OPENACC_APP_SECRET =  GlobalConstants.OPENACC_APP_SECRET_UAT;

                GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_UAT;

                GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_UAT;
                break;
            case UAT_OUT:
                GlobalConstants.SERVICE_URL = "https://uat-api.example/oas/restapi/service?serviceKey=getNativeAppConfig";
                GlobalConstants.serverPath = "https://uat.example/ydkh/servlet/json";
                GlobalConstants.MCP_URL_PRE = "http://203.0.113.10:8090/eim-mcp-portal/";
                GlobalConstants.Connected_Video_Flag_URL = "https://uat.example/papp/oas/oas_video_queue.connectedVideoFlag";

                // appid
                GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_UAT;
                // secret
                GlobalConstants.OPENACC_APP_SECRET =  GlobalConstants.OPENACC_APP_SECRET_UAT;

                GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_UAT;
                GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_UAT;
                break;
            // Only PRO uses the production identifiers and a different MCP prefix.
            case PRO:
                GlobalConstants.SERVICE_URL = "https://prod-api.example/oas/restapi/service?serviceKey=getNativeAppConfig";
                GlobalConstants.serverPath = "https://prod.example/ydkh/servlet/json";
                GlobalConstants.MCP_URL_PRE = "https://mcp-prod.example/eim-mcp-portal/";
                GlobalConstants.Connected_Video_Flag_URL = "https://prod.example/papp/oas/oas_video_queue.connectedVideoFlag";

                // appid
                GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_PRO;
                // secret
                GlobalConstants.OPENACC_APP_SECRET = GlobalConstants.OPENACC_APP_SECRET_PRO;

                GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_PRO;
                GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_PRO;
                break;
        }
        // Setting kaihu.server.url points the configuration query at that server instead.
        String server = System.getProperty("kaihu.server.url");
        // Runs after the switch, so a non-empty property replaces SERVICE_URL for every
        // environment. No other endpoint changes. The service path is appended with no separator,
        // so the property must end with "/" for the path to join correctly.
        if (!TextUtils.isEmpty(server)) {
            GlobalConstants.SERVICE_URL = server + "oas/restapi/service?serviceKey=getNativeAppConfig";
        }
    }

    /**
     * 检查渠道结果回调
     */
    public interface CheckChannelCallback {
        /**
         * Called when the channel is allowed to proceed, including the fallback paths in the check
         * methods.
         */
        void checkPassed();

        /**
         * Called when the draw rejects the channel, the configuration fails in checkChannel, or
         * building the draw request fails.
         */
        void checkFailed();
    }

    /**
     * 查询配置结果回调
     */
    public interface QueryConfigCallback {
        /**
         * Called after a successful response has been stored in GlobalConstants.configJson.
         */
        void onFinished();

        /**
         * Called on a network failure, a non-"0" responseCode, or a response that cannot be
         * parsed.
         */
        void onFailed();
    }
}
