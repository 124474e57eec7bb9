/*
 * Obtains an access token for the SDK and stores what the server returns in the processor's data
 * cache. handleReport starts requestWithRetry at count 0. That method builds a JSON body from the
 * app key, SDK version name, device id and OS release, sends it through ReportSender and parses
 * the reply as a BaseResponse. On code 0 the same text is parsed again as AccessTokenRespModel.
 * handleTokenResponse then copies the token fields into the cache, marks the processor paused, and
 * either asks for fresh config or enables the processor. A missing, unparsable or blocked-code
 * reply is retried recursively, for at most three attempts in total.
 */
package com.zenvivo.hxcbas.upload;

import android.os.Build;
import android.util.Log;

import com.zenvivo.android.b2c.appinfoprovider.DeviceIdProvider;
import com.zenvivo.hxcbas.config.ConfigParams;
import com.zenvivo.hxcbas.config.ErrorCodes;
import com.zenvivo.hxcbas.log.Logger;
import com.zenvivo.hxcbas.param.BaseParam;
import com.zenvivo.hxcbas.param.ErrorParam;
import com.zenvivo.hxcbas.param.ViewParam;
import com.zenvivo.hxcbas.processor.CbasProcessor;
import com.zenvivo.hxcbas.net.model.resp.AccessTokenRespModel;
import com.zenvivo.hxcbas.net.model.resp.BaseResponse;
import com.zenvivo.hxcbas.report.ReportSender;
import com.zenvivo.hxcbas.report.model.AccessTokenRequest;
import com.zenvivo.hxcbas.util.AppContext;
import com.zenvivo.hxcbas.util.ConfigStore;
import com.zenvivo.hxcbas.util.JsonUtils;
import event.capture.core.AppConfig;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 获取 TOKEN 数据处理类
 */
public final class TokenController implements ReportHandler {
    /**
     * Supplies the app config, the shared data cache, the error sink and the paused/enabled flags
     * that TrackInfoUploader checks before uploading.
     */
    private final CbasProcessor processor;

    public TokenController(@NotNull CbasProcessor processor) {
        this.processor = processor;
    }

    /**
     * 带重试机制的请求
     *
     * @param paramModel 请求数据
     * @param retryCount 当前重试次数
     */
    private void requestWithRetry(BaseParam paramModel, int retryCount) {
        Logger.info("The Token request retryCount is " + retryCount); // 输出重试信息
        // A null body means nothing is sent and no retry happens.
        String requestText = buildRequestText(paramModel); // 构建请求文本
        if (requestText != null) {
            // The reply text can be the literal "request exception", which shouldRetry treats as
            // retryable.
            String responseText = ReportSender.instance.sendRequest(paramModel.getCode(), requestText, getPath()); // 发送请求并获取响应文本
            // 解析响应数据
            BaseResponse response;
            // Every JSON parse in these handlers holds the lock on JsonUtils.INSTANCE, so no two
            // of them use the shared Gson at the same time.
            synchronized (JsonUtils.INSTANCE) {
                try {
                    Type type = new TokenResponseType().getType();
                    response = JsonUtils.INSTANCE.getGson().fromJson(responseText, type);
                } catch (Exception e) {
                    // A parse failure goes to the processor as an ErrorParam with the config id,
                    // and the null response that follows counts as retryable.
                    if (processor != null) {
                        String stackTraceString = Log.getStackTraceString(e);
                        int errorCode = processor.getConfigId();
                        processor.process(new ErrorParam(stackTraceString, errorCode));
                    }
                    Logger.error("JSON parsing error: " + Log.getStackTraceString(e));
                    response = null;
                }
            }
            Integer responseCode = response != null ? response.getCode() : null;
            if (responseCode != null && responseCode == 40001) { // appKey 错误
                Logger.error("The Token request appKey error");
            } else if (responseCode != null && responseCode == 40006) { // 数据错误
                Logger.error("The Token request data error");
            } else if (responseCode != null && responseCode == -100) { // 触发熔断器
                Logger.error("The Token request has entered the circuit breaker mode");
            } else if (responseCode != null && responseCode == -200) { // 网络异常
                Logger.error("The Token request networkConnect is error");
            } else if (responseCode != null && responseCode == 0) { // 请求成功
                Logger.info("The Token request successful ");
                // The raw text, not the parsed BaseResponse, is passed on so it can be read again
                // as AccessTokenRespModel.
                handleTokenResponse(paramModel.getCode(), responseText); // 处理 Token 响应
            } else {
                if (shouldRetry(responseText, response)) { // 检查是否满足重试条件
                    // The counts run 0, 1, 2, so three failed attempts end here with only a log
                    // line.
                    if (retryCount >= 2) {
                        Logger.error("Maximum retry count reached"); // 达到最大重试次数
                    } else {
                        requestWithRetry(paramModel, retryCount + 1); // 重试请求
                    }
                } else {
                    // A null response always takes the retry branch, so here the response is
                    // non-null and its code is appended to the message.
                    onError(paramModel.getCode(), "The Token request unknown error" + (response != null ? response.getCode() : null)); // 其他错误处理
                }
            }
        }
    }

    /**
     * 检查是否满足重试条件
     *
     * @param responseText 响应文本
     * @param response     响应数据对象
     * @return 是否满足重试条件
     */
    private boolean shouldRetry(String responseText, BaseResponse response) {
        return Intrinsics.areEqual(responseText, "request exception") ||
                response == null || ErrorCodes.Companion.getBlockedCodes().contains(response.getCode());
    }

    @Override
    public void handleReport(@NotNull BaseParam paramModel) {
        // Each report starts a fresh retry budget at 0.
        requestWithRetry(paramModel, 0); // 处理上报请求
    }

    @Nullable
    public String buildRequestText(@NotNull BaseParam paramModel) {
        String requestText = null;
        try {
            AppConfig config = processor.getConfig();
            // Get the device id
            String adid = DeviceIdProvider.getInstance().getDeviceId(config.getApplication());
            String appid = config.getAppKey();
            String sdkversion = AppContext.INSTANCE.getVersionName(config.getApplication());
            String platformVersion = Build.VERSION.RELEASE;
            // Only the app id, SDK version, device id, OS release and the fixed number are set;
            // the other positions stay null.
            AccessTokenRequest headerParam = new AccessTokenRequest(
                    appid, sdkversion, adid, platformVersion, null, null, null, 112, null
            );
            requestText = JsonUtils.INSTANCE.toJson(headerParam, processor); // 将请求对象转换为JSON格式
        } catch (Exception e) {
            // An exception with a null message is not reported, and null is returned, so
            // requestWithRetry sends nothing.
            if (e.getMessage() != null) {
                onError(paramModel.getCode(), "Token getRequestText error" + Log.getStackTraceString(e)); // 处理请求构建异常
            }
        }
        return requestText;
    }

    public void onError(int code, @NotNull String errorMessage) {
        ReportHandler.DefaultReportHandler.report(this, code, errorMessage);
    }

    /**
     * 设置 appId 和 SDK 版本
     *
     * @param code 事件码
     * @param respText 返回信息
     */
    public void handleTokenResponse(int code, @NotNull String respText) {
        AccessTokenRespModel model;
        synchronized (JsonUtils.INSTANCE) {
            try {
                // Same guarded parse as in requestWithRetry, but into AccessTokenRespModel.
                Type type = new AccessTokenType().getType();
                model = JsonUtils.INSTANCE.getGson().fromJson(respText, type);
            } catch (Exception e) {
                if (processor != null) {
                    String stackTraceString = Log.getStackTraceString(e);
                    int errorCode = processor.getConfigId();
                    processor.process(new ErrorParam(stackTraceString, errorCode));
                }
                Logger.error("JSON parsing error: " + Log.getStackTraceString(e));
                model = null;
            }
        }
        String appKey = processor.getConfig().getAppKey();
        AccessTokenRespModel.AccessTokenData data = model != null ? model.getData() : null;
        // A failed parse or missing data leaves the cache and both flags untouched.
        if (data != null) {
            // Paused is one of the two flags TrackInfoUploader.checkPrerequisites requires before
            // uploading.
            processor.setPaused(true);
            Logger.info("TokenController request successful and parameters parsed correctly");
            ConfigParams configParams = processor.getDataCache();
            // token is stored as appId, sign as sdkVersion and produceId as cbasUrl, which
            // TrackInfoUploader later puts into each upload request.
            configParams.setAppId(data.getToken());
            configParams.setSdkVersion(data.getSign());
            configParams.setCbasUrl(data.getProduceId());
            // The first element of the stored config for this app key is compared with the
            // server's configVersion using null-safe equality, so two nulls count as a match.
            if (!Intrinsics.areEqual(ConfigStore.INSTANCE.getConfig(appKey).getFirst(), data.getConfigVersion())) {
                Logger.info("Configuration version is inconsistent with the local version"+data.getConfigVersion());
                // Enabled is not set on this path, so uploads stay blocked until the config
                // request completes.
                processor.process(new ViewParam(code)); // 重新请求配置信息
            }else {
                Logger.info("Configuration version match the local version"+data.getConfigVersion());
                // This is the only place in this class that sets enabled, and only when the
                // versions match.
                processor.setEnabled(true);
            }
        }
    }

    @NotNull
    public String getPath() {
        return "/spider/api/v1/access_token";
    }
}
