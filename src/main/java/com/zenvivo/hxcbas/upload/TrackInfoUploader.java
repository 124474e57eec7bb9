/*
 * Uploads stored events in batches and deletes each batch once the server answers. handleReport
 * first requires the processor to be both paused and enabled, which TokenController sets after a
 * token and a matching config version. If either flag is missing, it queues a ResetParam or a
 * ViewParam instead of uploading. buildRequestText reads up to a configured number of events for
 * the code and records their time range in fields. It then turns each row into a JsonObject,
 * compresses the array with Snappy, AES-encrypts it with the stored key, Base64-encodes it and
 * wraps it with the cached token fields. The reply code then leads to success or retryable-error
 * cleanup, a re-auth step or logging. startTime and endTime are written during the build and read
 * after the reply, so one instance must finish a request before building the next.
 */
package com.zenvivo.hxcbas.upload;

import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvivo.hxcbas.config.ConfigParams;
import com.zenvivo.hxcbas.config.ErrorCodes;
import com.zenvivo.hxcbas.log.Logger;
import com.zenvivo.hxcbas.manager.CbasManager;
import com.zenvivo.hxcbas.database.entity.CbasDataEntity;
import com.zenvivo.hxcbas.database.EventRepository;
import com.zenvivo.hxcbas.param.BaseParam;
import com.zenvivo.hxcbas.param.ErrorParam;
import com.zenvivo.hxcbas.param.ResetParam;
import com.zenvivo.hxcbas.param.ViewParam;
import com.zenvivo.hxcbas.processor.CbasProcessor;
import com.zenvivo.hxcbas.net.model.resp.BaseResponse;
import com.zenvivo.hxcbas.report.ReportSender;
import com.zenvivo.hxcbas.report.model.TrackInfoRequest;
import com.zenvivo.hxcbas.util.AesUtils;
import com.zenvivo.hxcbas.util.ConfigStore;
import com.zenvivo.hxcbas.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TrackInfo 数据上报
 */
public final class TrackInfoUploader implements ReportHandler {
    private final CbasProcessor processor;
    private long startTime;
    private long endTime;
    /**
     * Shared between the decryption-failed and invalid-token branches and reset to 0 only by
     * onUploadSuccess.
     */
    private int authRetryCount = 0; // 认证获取重试次数

    public TrackInfoUploader(@NotNull CbasProcessor processor) {
        this.processor = processor;
    }

    /**
     * 上报失败返回信息
     *
     * @param code 事件码
     * @param responseCode 返回码
     */
    private void onUploadError(int code, Integer responseCode) {
        // A null code means nothing is counted or deleted.
        if (responseCode != null) {
            Logger.error("TrackInfo upload error " + responseCode);
            ConfigParams configParams = processor.getDataCache();
            // Retryable errors bump retryLimit and drop the batch just as a success does, so those
            // events are not sent again.
            configParams.setRetryLimit(configParams.getRetryLimit() + 1);
            EventRepository eventRepository = CbasManager.Companion.getEventRepository();
            if (eventRepository != null) {
                // Deletes the rows between the bounds recorded by the last buildRequestText for
                // this code.
                eventRepository.deleteEvents(startTime, endTime, code);
            }
        }
    }

    @Override
    public void handleReport(@NotNull BaseParam paramModel) {
        if (!checkPrerequisites(paramModel)) return;  // 检查上报的前置条件是否满足

        // A null body, from an empty queue or a missing repository, skips sending entirely.
        String requestText = buildRequestText(paramModel);  // 构建请求文本
        if (requestText != null) {
            int code = paramModel.getCode();
            String responseText = ReportSender.instance.sendRequest(code, requestText, getPath());  // 发送请求并获取响应文本
            // 解析响应数据
            BaseResponse response;
            // Parsing holds the same JsonUtils.INSTANCE lock used in TokenController.
            synchronized (JsonUtils.INSTANCE) {
                try {
                    Type type = new TrackInfoResponseType().getType();
                    response = JsonUtils.INSTANCE.getGson().fromJson(responseText, type);
                } catch (Exception e) {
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
            if (responseCode != null && responseCode == 40004) {  // 处理解密失败
                Logger.error("The TrackInfo decryption failed, authConfigRetryCount = " + authRetryCount);
                // For example, starting at 0, three 40004 replies each queue a ViewParam at counts
                // 0, 1 and 2, and a fourth finds 3 and does nothing.
                if (authRetryCount <= 2) {
                    processor.process(new ViewParam(code));
                    authRetryCount++;
                }
            } else if (responseCode != null && responseCode == 40002) {  // 处理 token 无效
                Logger.error("The TrackInfo request token is invalid, authConfigRetryCount = " + authRetryCount);
                // For invalid-token replies a ResetParam is queued only at counts 0 and 1.
                if (authRetryCount < 2) {
                    processor.process(new ResetParam(paramModel.getCode()));
                    authRetryCount++;
                }
            } else if (responseCode != null && responseCode == -100) {  // 处理触发熔断器
                Logger.error("The TrackInfo request has entered the circuit breaker mode");
            } else if (responseCode != null && responseCode == -200) {  // 处理网络异常
                Logger.error("The TrackInfo request networkConnect is error");
            } else if (CollectionsKt.contains(ErrorCodes.Companion.getRetryableCodes(), responseCode)) {
                onUploadError(code, response != null ? response.getCode() : null);
            } else if (responseCode != null && responseCode == 70000) {  //服务端忙
                Logger.info("The TrackInfo request server busy");
            } else if (responseCode != null && responseCode == 0) {  // 请求成功
                onUploadSuccess(code, responseText);
            } else {
                // 错误处理
                if (Intrinsics.areEqual(responseText, "request exception") || response == null) {
                    Logger.error("The TrackInfo request exception");
                } else {
                    onError(paramModel.getCode(), "The TrackInfo request unknown error" + (response != null ? response.getCode() : null));
                }
            }
        }
    }

    /**
     * 构造请求信息内容
     *
     * @param paramModel 请求数据
     * @return 返回构造好的请求信息，若无待上报数据，则返回 null
     */
    @Nullable
    public String buildRequestText(@NotNull BaseParam paramModel) {
        String requestText = null;
        try {
            String appKey = processor.getConfig().getAppKey(); // 直接获取 AppKey
            ConfigParams configParams = processor.getDataCache(); // 直接获取数据缓存参数
            // The second element of the stored config for this app key caps how many rows one
            // upload takes.
            int limit = ConfigStore.INSTANCE.getConfig(appKey).getSecond().intValue();  // 直接获取上传数量限制
            List<CbasDataEntity> jsonStrings = null;
            // 执行数据库查询，根据当前时间、事件码和数量限制获取 JSON 字符串列表
            try {
                EventRepository eventRepository = CbasManager.Companion.getEventRepository();
                // A missing repository yields null, which is treated the same as no rows.
                jsonStrings = eventRepository != null ? eventRepository.queryEvents(System.currentTimeMillis(), paramModel.getCode(), limit) : null;
            } catch (Exception e) {
                String message = e.getMessage();
                if (message != null) {
                    // A failed query whose message is null is not reported, and the method then
                    // returns null because the list is still null.
                    onError(paramModel.getCode(), message); // 处理数据库查询错误
                }
            }
            // 判断列表是否为空
            boolean isEmpty = jsonStrings == null || jsonStrings.isEmpty();
            if (isEmpty) {
                Logger.info("No limit data"); // 日志记录：无限制数据
                return null; // 返回空值
            }
            // These bounds mark the batch that deleteEvents removes after a success or a retryable
            // error. The rows come newest first.
            startTime = CollectionsKt.last(jsonStrings).getTime();
            // For example, rows timed 300, 200, 100 give startTime 100 and endTime 300.
            endTime = CollectionsKt.first(jsonStrings).getTime();
            JsonArray jsonArray = new JsonArray();
            for (CbasDataEntity entity : jsonStrings) {
                String content = entity.getContent();
                JsonObject element;
                synchronized (JsonUtils.INSTANCE) {
                    try {
                        Type type = new TrackInfoJsonType().getType();
                        element = JsonUtils.INSTANCE.getGson().fromJson(content, type);
                    } catch (Exception e) {
                        if (processor != null) {
                            String stackTraceString = Log.getStackTraceString(e);
                            int errorCode = processor.getConfigId();
                            processor.process(new ErrorParam(stackTraceString, errorCode));
                        }
                        Logger.error("JSON parsing error: " + Log.getStackTraceString(e));
                        element = null;
                    }
                }
                // A row whose content fails to parse goes in as a JSON null, so the batch keeps
                // one slot per row.
                jsonArray.add(element);
            }
            // 压缩和加密
            String jsonStr = jsonArray.toString();
            // Snappy is initialised with the Application on every build, before compression.
            com.evlarel.library.android.snappy.SnappyFacade.init(processor.getConfig().getApplication());
            byte[] compress = com.evlarel.library.android.snappy.SnappyFacade.compress(jsonStr); // 压缩
            // The fourth element of the stored config supplies the AES key.
            byte[] key = ConfigStore.INSTANCE.getConfig(appKey).getFourth();
            byte[] encrypt = AesUtils.INSTANCE.encrypt(compress, key); // 加密
            // Base64 编码
            String msgEncrypt = Base64.encodeToString(encrypt, Base64.NO_WRAP);
            // 构建请求对象
            String appId = configParams.getAppId();
            String cbasUrl = configParams.getCbasUrl();
            // Each success and each retryable error adds 1, so a fresh cache sends 0 first and
            // then 1.
            int retryLimit = configParams.getRetryLimit();
            String sdkVersion = configParams.getSdkVersion();
            long currentTimeMillis = System.currentTimeMillis();
            TrackInfoRequest requestModel = new TrackInfoRequest(msgEncrypt, appId, cbasUrl, retryLimit, sdkVersion, currentTimeMillis);
            // 将请求对象转换为 JSON 格式
            requestText = JsonUtils.INSTANCE.toJson(requestModel, processor);
        } catch (Throwable throwable) {
            // Any failure, checked ones included, reaches the caller unchanged instead of being
            // wrapped.
            throw sneakyThrow(throwable);
        }
        return requestText;
    }

    public void onError(int code, @NotNull String errorMessage) {
        ReportHandler.DefaultReportHandler.report(this, code, errorMessage);
    }

    /**
     * 上报成功逻辑
     *
     * @param code 事件码
     * @param respText 返回信息
     */
    public void onUploadSuccess(int code, @NotNull String respText) {
        // A success clears the shared re-auth counter, so later auth failures get a fresh budget.
        authRetryCount = 0;
        Logger.info("TrackInfo upload successful");
        ConfigParams configParams = processor.getDataCache();
        configParams.setRetryLimit(configParams.getRetryLimit() + 1);
        EventRepository eventRepository = CbasManager.Companion.getEventRepository();
        if (eventRepository != null) {
            eventRepository.deleteEvents(startTime, endTime, code);
        }
    }

    /**
     * Returns true only when both flags are set, and otherwise queues the step that is still
     * missing.
     */
    public boolean checkPrerequisites(@NotNull BaseParam paramModel) {
        int code = paramModel.getCode();
        // 检查是否已暂停且启用
        if (processor.isPaused() && processor.isEnabled()) {
            return true;
        }
        // 根据暂停状态记录日志并重置处理器
        if (!processor.isPaused()) {
            Logger.error("TrackInfo upload prejudgment, authentication is not enabled");
            // Not paused means no token yet, so the token flow is restarted.
            processor.process(new ResetParam(code));
        }else{
            Logger.error("TrackInfo upload prejudgment, config request is not enabled");
            // Paused but not enabled means the token is present but the config is not yet
            // confirmed, so config is requested again.
            processor.process(new ViewParam(code));
        }
        return false;
    }

    @NotNull
    public String getPath() {
        return "/spider/api/v1/report/track_info";
    }

    // 原样抛出异常（包括受检异常），无需在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so it throws the original
        // object. The caller's throw never runs, because this method never returns.
        throw (T) thrown;
    }
}
