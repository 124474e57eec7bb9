/*
 * Builds the HTTP requests the app sends to its backend. Most public methods fill a small
 * parameter map and pass it to createRequest, which layers it over DefaultParams, sets the action,
 * adds common device and user parameters and gets a HeaderRequest from HttpFactory.
 * configureRequest then adds the User-Agent and the khPro tag, plus common form fields for
 * multipart uploads. URLs come from buildFullUrl, which picks a domain from ConfigFlags and lets a
 * system property override it. setContext must run first on the singleton, since common parameters
 * and the User-Agent are skipped while the context is null.
 */
package com.evtanix.plat.kaihu.stat;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.manager.ConfigFlags;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.HttpFactory;

import app.net.request.BaseRequest;
import app.net.request.HeaderRequest;
import app.net.request.MultipartRequest;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 封装了服务器接口
 */
public class ApiClient2 implements ExtraParamsSource {
    private static Pattern urlPattern = Pattern.compile("&?(\\w+)=(\\w+)&??");
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static ApiClient2 instance;
    /**
     * System property that buildFullUrl reads to replace the chosen domain.
     */
    public static final String SERVER_URL_KEY = "kaihu.server.url";
    /**
     * Plugin context set by setContext; it is null before that, which makes request building skip
     * common parameters and the User-Agent.
     */
    private Context context;

    private ApiClient2() {
    }

    public static ApiClient2 getInstance() {
        // The outer test skips locking once the instance exists; the inner test stops two threads
        // that both saw null from each constructing an instance.
        if (instance == null) {
            synchronized (ApiClient2.class) {
                if (instance == null) {
                    instance = new ApiClient2();
                }
            }
        }
        return instance;
    }

    /**
     * 获取设备信息
     *
     * @return
     */
    public static String getDeviceInfo() {
        // Release and model are joined by an underscore with every space removed; for example,
        // release 10 and model AB 12 give 10_AB12.
        return (android.os.Build.VERSION.RELEASE + "_" + android.os.Build.MODEL).replace(" ", "");
    }

    public void setContext(Context context) {
        // Keeps the context returned by PluginUtils, not the argument itself; addCommonParams,
        // setUserAgent and the face-detection preference read this field.
        this.context = PluginUtils.getPluginContext(context);
    }

    /**
     * 保存视频认证结果
     *
     * @param videoResult 视频结果
     * @param reason       备注
     * @param video_type  视频类型
     * @return
     */
    public BaseRequest submitVideoResult(String videoResult, String reason, String video_type, String qsId) {
        Map<String, String> params = new ArrayMap<>();

        params.put("videoresult", videoResult);
        params.put("reason", reason);
        params.put("video_type", video_type);
        params.put("qsid", qsId);

        boolean isSupportFaceDetect = AppPrefs.isSupportFaceDetection(context);
        // Sent as 1 or 0 depending on the stored face-detection preference.
        params.put("face_detection", isSupportFaceDetect ? "1" : "0");


        return createDefaultRequest("videoResult", params);
    }

    /**
     * 视频见证登录
     */
    public BaseRequest videoLogin(String status, String password, String type, String qsId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("status", status);
        params.put("password", password);
        params.put("type", type);
        params.put("qsid", qsId);
        return createDefaultRequest("videoLogin", params);
    }

    /**
     * 获取视频排队的请求地址与资源地址
     */
    public BaseRequest getVideoInfo() {
        // With null params the request carries only the defaults, the action and the common
        // parameters.
        return createDefaultRequest("getVideoInfo", null);
    }

    public BaseRequest getVideoConfig() {
        return createDefaultRequest("videoConfig", null);
    }

    public BaseRequest getBizInfo(String bizCode) {
        Map<String, String> params = new ArrayMap<>();
        params.put("biz_code", bizCode);
        return createDefaultRequest("getBizInfo", params);
    }

    public BaseRequest getBizData(String bizType, String bizValue) {
        Map<String, String> params = new ArrayMap<>();
        params.put("biz_type", bizType);
        params.put("biz_value", bizValue);
        return createDefaultRequest("getBizData", params);
    }

    public String getKhApiUrl() {
        // The chosen domain followed by khapi/index.php?; createDefaultRequest sends to this URL.
        return buildUrl("khapi/index.php?");
    }

    /**
     * 提交语音认证结果
     *
     * @param rate   得分
     * @param result 结果
     * @return
     */
    public BaseRequest submitSpeechRecord(float rate, String result) {
        Map<String, String> params = new ArrayMap<>();
        params.put("record_rate", String.valueOf(rate));
        params.put("record_result", result);
        final String url = getKhApiUrl();
        // The same URL that createDefaultRequest would use, passed explicitly here.
        return createRequest(url, "SpeechRecord", params);
    }

    /**
     * 开始获取视频内容
     *
     * @return
     */
    public BaseRequest requestVideo() {
        return createDefaultRequest("reqVideo", null);
    }

    /**
     * 请求某一类型的调队结果
     *
     * @param type 业务类型
     */
    public BaseRequest requestLineup(int type) {
        Map<String, String> params = new ArrayMap<>();
        // The int is sent as its decimal text, for example 3 becomes "3".
        params.put("line", type + "");
        return createDefaultRequest("lineup", params);
    }

    public String buildUrl(String urlTail) {
        // The enabled flag comes from ConfigFlags on the application instance, not the stored
        // plugin context, while buildFullUrl's lock check uses the stored context.
        return buildFullUrl(urlTail, ConfigFlags.getInstance(KaihuApp.getInstance()).isEnabled());
    }

    /**
     * 请求视频类型
     */
    public BaseRequest requestVideoType() {
        Map<String, String> params = new ArrayMap<>();
        params.put("random", "1");
        return createDefaultRequest("videoType", params);
    }

    public BaseRequest getQsShare(String qsId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("qsid", qsId);
        // Goes to the qsapi path instead of khapi.
        return createRequest(getQsApiUrl(), "GetQsshare", params);
    }

    public String getQsApiUrl() {
        return buildUrl("qsapi/index.php?");
    }

    /**
     * 获取客服号码
     *
     * @param loginid
     * @return
     */
    public BaseRequest getKefuNo(String loginid) {
        Map<String, String> params = new ArrayMap<>();
        params.put("login_id", loginid);
        return createDefaultRequest("getkefuNo", params);
    }

    public BaseRequest getAboutShare(Map<String, String> params) {
        // createRequest copies the map into a new DefaultParams, so the caller's map is not
        // changed.
        return createRequest(getQsApiUrl(), "getaboutshare", params);
    }

    /**
     * 上传视频
     *
     * @param videoLen    视频时长
     * @param uploadImage 上传的图片
     * @param uploadUrl   上传地址
     * @param videoSize   视频大小
     * @return
     */
    public BaseRequest buildVideoUpload(String videoLen, String uploadImage, String uploadUrl,
                                        String videoSize) {
        // Upload requests go to the given URL with no action parameter; configureRequest adds the
        // common fields and a User-Agent ending in uploadVideo.
        MultipartRequest request = new MultipartRequest(uploadUrl);
        request.addParam("video_length", videoLen);
        request.addParam("video_size", videoSize);
        request.attachFile("upload_image", uploadImage);
        request.addHeader("encrypt", "false");

        configureRequest(request, "uploadVideo");
        return request;
    }

    /**
     * 上传图片
     *
     * @param imageNo   图片编号
     * @param imagePath 图片文件
     * @return
     */
    public BaseRequest buildUploadRequest(String imageNo, String imagePath) {
        MultipartRequest request = new MultipartRequest(getKhApiUrl());
        // The action is sent both as a form field here and as the last segment of the User-Agent.
        request.addParam("action", "Sendpic");
        request.addParam("image_no", imageNo);
        request.addParam("image_type", ".jpg");
        request.attachFile("upload_image", imagePath);
        request.addHeader("encrypt", "false");
        configureRequest(request, "Sendpic");
        return request;
    }

    /**
     * 请求等待时间
     *
     * @param clientId  客户号
     * @param type      客户类型
     * @return
     */
    public BaseRequest requestWaitingTime(String clientId, String type) {
        Map<String, String> params = new ArrayMap<>();
        params.put("second", clientId);
        params.put("status", type);
        return createDefaultRequest("waitingTime", params);
    }

    /**
     * 上传视频文件
     *
     * @param videoLen  视频时长
     * @param clientId  客户号
     * @param videoPath 视频文件
     * @param uploadUrl 上传地址
     * @param videoSize 视频大小
     */
    public BaseRequest buildVideoFileUpload(String videoLen, String clientId, String videoPath, String uploadUrl, String videoSize) {
        // Same flow as buildVideoUpload, but it attaches the video file and a client id.
        MultipartRequest request = new MultipartRequest(uploadUrl);
        request.addParam("client_id", clientId);
        request.addParam("video_length", videoLen);
        request.addParam("video_size", videoSize);
        request.attachFile("video_file", videoPath);
        request.addHeader("encrypt", "false");
        configureRequest(request, "uploadVideo");
        return request;
    }

    public BaseRequest buildGeocodeRequest(String lng, String lat) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.map.baidu.com/geocoder/v2/?");
        sb.append("mcode=YOUR_BAIDU_MCODE");
        // The location is written latitude first, the reverse of the argument order.
        sb.append("&location=" + lat + "," + lng);
        sb.append("&output=json&pois=1&ak=YOUR_BAIDU_AK");

        String url = sb.toString();
        // This request skips configureRequest, so it has no User-Agent, common parameters or khPro
        // tag.
        HeaderRequest request = HttpFactory.create(url, null, "UTF-8", "GET");
        request.addHeader("encrypt", "false");
        return request;
    }

    public String buildFullUrl(String urlTail, boolean enabled) {
        String theUrl;
        boolean isLocked = false;
        // The lock takes priority over enabled. Locked uses the test domain as is; unlocked and
        // enabled appends kh/ to it; otherwise the formal domain is used. With no context the lock
        // reads as false.
        isLocked = context != null ? ConfigFlags.getInstance(context).isLocked() : false;
        final String testDomain = "https://test.account-service.example/";
        final String formalDomain = "https://account-service.example/";
        if (isLocked) {
            theUrl = testDomain;
        } else {
            if (enabled) {
                theUrl = testDomain + "kh/";
            } else {
                theUrl = formalDomain;
            }
        }
        // The setting kaihu.server.url (a system property) points every request at another
        // server, e.g. the account-opening stand-in on this machine.
        String serverUrl = System.getProperty(SERVER_URL_KEY);
        // A non-empty override replaces the domain entirely and gets a trailing slash when it
        // lacks one, so urlTail is always joined after a slash.
        if (!TextUtils.isEmpty(serverUrl)) {
            theUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        }
        return theUrl + urlTail;
    }

    private HeaderRequest createDefaultRequest(String action, Map<String, String> params) {
        // Every default request goes to the khapi URL.
        final String url = getKhApiUrl();
        return createRequest(url, action, params);
    }


    public HeaderRequest createRequest(String url, String action, Map<String, String> params) {
        return createRequest(url, action, params, true);
    }

    /**
     * 创建请求
     *
     * @param url
     * @param action
     * @param params
     * @param addCommon 是否添加通用参数
     * @return
     */
    public HeaderRequest createRequest(String url, String action, Map<String, String> params, boolean addCommon) {
        // DefaultParams keeps its preset keys in a fixed order; given values overwrite them in
        // place and new keys follow.
        Map<String, String> requestParams = new DefaultParams();
        if (params != null) {
            requestParams.putAll(params);
        }
        // With an empty action the action key stays at its null default.
        if (!TextUtils.isEmpty(action)) {
            requestParams.put("action", action);
        }
        Context context = this.context;
        // Common parameters need both addCommon and a context; without either, only the given
        // parameters and the action are sent.
        if (addCommon && context != null) {
            addCommonParams(requestParams, context);
        }

        HeaderRequest request = HttpFactory.create(url, requestParams);
        // Runs for every request, adding the User-Agent when a context is set and always adding
        // the khPro tag.
        configureRequest(request, action);
        return request;
    }

    /**
     * The parameters createRequest sends: the defaults, the given ones, the action and the
     * common parameters.
     */
    public Map<String, String> createParams(String action, Map<String, String> params) {
        Map<String, String> requestParams = new DefaultParams();
        if (params != null) {
            requestParams.putAll(params);
        }
        if (!TextUtils.isEmpty(action)) {
            requestParams.put("action", action);
        }
        // Unlike createRequest there is no addCommon switch; addCommonParams still returns early
        // when the context is null.
        addCommonParams(requestParams, context);
        return requestParams;
    }

    private void configureRequest(HeaderRequest request, String action) {
        Context context = this.context;
        if (context != null) {
            setUserAgent(context, request, action);
            // Multipart requests never pass through createRequest's map, so the common parameters
            // are added here as form fields.
            if (request instanceof MultipartRequest) {
                Map<String, String> params = new ArrayMap<>();
                addCommonParams(params, context);
                MultipartRequest multipartRequest = (MultipartRequest) request;
                multipartRequest.addParams(params);
            }
        }
        request.setTag("khPro");
    }

    /**
     * 设置请求的user_agent
     *
     * @param context
     * @param baseRequest
     * @param action
     */
    private void setUserAgent(Context context, HeaderRequest baseRequest, String action) {
        // Builds gphone|model|release|app version|plugin name|device id|user id|action. Spaces are
        // stripped from model and release, and an empty one is written as unknow. The user id
        // segment is left out when empty, so it can end in ...|AB12|10|...|videoLogin.
        StringBuilder sb = new StringBuilder();
        sb.append("gphone").append("|");
        final String model = android.os.Build.MODEL;
        sb.append(TextUtils.isEmpty(model) ? "unknow" : model.replace(" ", "")).append("|"); // 手机型号
        final String sysVersion = android.os.Build.VERSION.RELEASE;
        sb.append(TextUtils.isEmpty(sysVersion) ? "unknow" : sysVersion.replace(" ", "")).append("|"); // 手机的sysVersion
        sb.append(AppUtils.getAppVersion(context)).append("|");
        sb.append(StatsReporter.getPluginName(context)).append("|");

        String deviceId = AppUtils.getDeviceId(context);
        sb.append(deviceId).append("|");
        String userId =  AppPrefs.getUserid(context);
        if (!TextUtils.isEmpty(userId)) {
            sb.append(userId).append("|");
        }
        sb.append(action);

        baseRequest.addHeader("User-Agent", sb.toString());
    }

    /**
     * 添加通用参数
     *
     * @param requestParams
     * @param context       这个应该是plugin环境的context 或者是使用 PluginUtils.getPluginContext(context)过的，如果是宿主中的context，参数不正确
     */
    private void addCommonParams(Map<String, String> requestParams, Context context) {
        // Returns without changes for a null context.
        if (context == null) {
            return;
        }
        requestParams.put("app_version", AppUtils.getAppVersion(context));
        requestParams.put("platform", "gphone");
        requestParams.put("deviceid", AppUtils.getDeviceId(context));
        requestParams.put("ths_userid", AppPrefs.getUserid(context));
        requestParams.put("channel", StatsReporter.getPluginName(context));
        // sys_version carries release and model from getDeviceInfo, for example 10_AB12.
        requestParams.put("sys_version", ApiClient2.getDeviceInfo());
    }
}
