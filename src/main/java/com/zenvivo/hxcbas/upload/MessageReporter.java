/*
 * Sends error reports to the message endpoint. handleReport casts the parameter to ErrorParam and
 * builds an ErrorRequest with the device id, service URL, SDK version and error text. It posts the
 * request through ReportSender and parses the reply as a BaseResponse. A successful reply leads to
 * handleResponse, which does nothing with it, and failures are only logged. Every Exception is
 * caught either in buildRequestText or in the outer catch of handleReport, so none propagates to
 * the caller.
 */
package com.zenvivo.hxcbas.upload;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zenvivo.android.b2c.appinfoprovider.DeviceIdProvider;
import com.zenvivo.hxcbas.log.Logger;
import com.zenvivo.hxcbas.param.BaseParam;
import com.zenvivo.hxcbas.param.ErrorParam;
import com.zenvivo.hxcbas.processor.CbasProcessor;
import com.zenvivo.hxcbas.net.model.resp.BaseResponse;
import com.zenvivo.hxcbas.report.ReportSender;
import com.zenvivo.hxcbas.report.model.ErrorRequest;
import com.zenvivo.hxcbas.util.JsonUtils;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessageReporter implements ReportHandler {

    private final CbasProcessor processor;

    @Override
    public void handleReport(@NotNull BaseParam paramModel) {
        Intrinsics.checkNotNullParameter(paramModel, "paramModel");

        try {
            String requestText = this.buildRequestText(paramModel);

            // Null means building the request failed and was already logged, so nothing is sent.
            if (requestText == null) {
                return;
            }

            String responseText = ReportSender.instance.sendRequest(paramModel.getCode(), requestText, getReportPath());
            JsonUtils jsonUtils = JsonUtils.INSTANCE;
            CbasProcessor currentProcessor = this.processor;
            Object parsed;

            synchronized (jsonUtils) {
                try {
                    Type type = (new MessageResponseToken()).getType();
                    parsed = jsonUtils.getGson().fromJson(responseText, type);
                } catch (Exception e) {
                    // A parse failure is passed to the processor as an ErrorParam and parsed
                    // becomes null, which then counts as a failed request below.
                    if (currentProcessor != null) {
                        String stackTrace = Log.getStackTraceString(e);
                        Intrinsics.checkNotNullExpressionValue(stackTrace, "Log.getStackTraceString(e)");
                        int configId = currentProcessor.getConfigId();
                        currentProcessor.process(new ErrorParam(stackTrace, configId));
                    }

                    Logger.error("JSON parsing error: " + Log.getStackTraceString(e));
                    parsed = null;
                }
            }

            BaseResponse baseResponse = (BaseResponse) parsed;
            // Success is decided by BaseResponse.isSuccess, and a null parse result counts as
            // failure.
            if (baseResponse != null && baseResponse.isSuccess()) {
                this.handleResponse(paramModel.getCode(), responseText);
            } else {
                Logger.error("Exception interface request error");
            }
        } catch (Exception e) {
            String message = e.getMessage();
            // An exception without a message is swallowed without any log.
            if (message != null) {
                Logger.error(message);
            }
        }
    }

    @Nullable
    public String buildRequestText(@NotNull BaseParam paramModel) {
        Intrinsics.checkNotNullParameter(paramModel, "paramModel");

        try {
            // Throws ClassCastException for any other BaseParam subtype. The catch below turns
            // that into a null result.
            ErrorParam errorParam = (ErrorParam) paramModel;
            String cbasUrl = this.processor.getConfig().getCbasUrl();
            String sdkVersion = this.processor.getDataCache().getSdkVersion();
            String deviceId = DeviceIdProvider.getInstance().getDeviceId(this.processor.getConfig().getApplication());
            Intrinsics.checkNotNullExpressionValue(deviceId, "AppInfoProvider.getInsta\u2026.mCbasConfig.application)");
            ErrorRequest request = new ErrorRequest(deviceId, cbasUrl, sdkVersion, errorParam.getMessage(), null, null, null, 112, null);
            // Serialized with a null processor argument, unlike the config and record paths, which
            // pass their processor to toJson.
            return JsonUtils.INSTANCE.toJson(request, null);
        } catch (Exception e) {
            Logger.error("ErrorController " + e.getMessage());
            return null;
        }
    }


    @NotNull
    public String getReportPath() {
        return "/spider/api/v1/report/message";
    }

    public void handleResponse(int code, @NotNull String respText) {
        Intrinsics.checkNotNullParameter(respText, "respText");
    }

    public MessageReporter(@NotNull CbasProcessor processor) {
        Intrinsics.checkNotNullParameter(processor, "processor");
        this.processor = processor;
    }

    public static final class MessageResponseToken extends TypeToken<BaseResponse> {
    }

}
