/*
 * Requests the tracking configuration from the reporting service, parses the reply with Gson,
 * stores the returned config and then enables the processor. handleReport starts requestConfig at
 * retry count 0. requestConfig builds the request from the processor's cached app id and SDK
 * version, sends it through ReportSender and branches on the response code. Parse failures are fed
 * back to the processor as ErrorParam. Token-invalid replies trigger a ResetParam at most twice
 * over the controller's lifetime. Transport failures or blocked codes retry recursively until
 * retry count 2.
 */
package com.zenvivo.hxcbas.upload;

import android.util.Log;

import com.zenvivo.hxcbas.config.ConfigParams;
import com.zenvivo.hxcbas.config.ErrorCodes;
import com.zenvivo.hxcbas.log.Logger;
import com.zenvivo.hxcbas.param.BaseParam;
import com.zenvivo.hxcbas.param.ErrorParam;
import com.zenvivo.hxcbas.param.ResetParam;
import com.zenvivo.hxcbas.processor.CbasProcessor;
import com.zenvivo.hxcbas.net.model.resp.BaseResponse;
import com.zenvivo.hxcbas.net.model.resp.ResultResponse;
import com.zenvivo.hxcbas.report.ReportSender;
import com.zenvivo.hxcbas.report.model.TrackConfigRequest;
import com.zenvivo.hxcbas.util.ConfigStore;
import com.zenvivo.hxcbas.util.JsonUtils;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigController implements ReportHandler {

    /**
     * Counts ResetParam requests across all calls on this instance. Nothing shown here resets it,
     * so after two resets further 40002 replies are only logged.
     */
    private int tokenRetryCount;
    private final CbasProcessor processor;

    private final void requestConfig(BaseParam paramModel, int retryCount) {
        // Continues only while the processor reports itself paused; otherwise the request is
        // skipped without logging.
        if (!this.isPaused(paramModel)) {
            return;
        }
        String requestText = this.buildRequestText(paramModel);

        if (requestText != null) {
            Logger.debug("The Config request retryCount is " + retryCount);
            int code = paramModel.getCode();
            String responseText = ReportSender.instance.sendRequest(code, requestText, getReportPath());

            JsonUtils jsonUtils = JsonUtils.INSTANCE;
            CbasProcessor currentProcessor = this.processor;
            Object parsed;
            // Parsing is serialized on the JsonUtils singleton, so callers that lock it the same
            // way never use its Gson at the same time.
            synchronized (jsonUtils) {
                try {
                    // ConfigResultToken targets BaseResponse, so only the common envelope is read
                    // here. The data payload is parsed separately by handleConfigResponse.
                    Type type = (new ConfigResultToken()).getType();
                    parsed = jsonUtils.getGson().fromJson(responseText, type);
                } catch (Exception e) {
                    // A parse failure is sent back through the processor as an ErrorParam tagged
                    // with its config id. parsed then becomes null, which routes this call into
                    // the retry branch below.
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
            Integer responseCode;
            if (baseResponse != null) {
                responseCode = baseResponse.getCode();
            } else {
                responseCode = null;
            }

            // 40002 takes the token-reset path. Code 0 is success, while 40006, -100 and -200 are
            // only logged and never retried.
            if (responseCode == null || responseCode != 40002) {
                if (responseCode != null && responseCode == 40006) {
                    Logger.error("The Config request param error");
                } else if (responseCode != null && responseCode == -100) {
                    Logger.error("The Config request has entered the circuit breaker mode");
                } else if (responseCode != null && responseCode == -200) {
                    Logger.error("The Config request networkConnect is error");
                } else if (responseCode != null && responseCode == 0) {
                    this.handleConfigResponse(code, responseText);
                } else {
                    // When no retry applies, the code is appended with no separator, so code 12345
                    // is reported as "The Config request unknown error12345".
                    if (!(this.shouldRetry(responseText, baseResponse))) {
                        StringBuilder messageBuilder = (new StringBuilder()).append("The Config request unknown error");
                        Integer unknownCode;
                        if (baseResponse != null) {
                            unknownCode = baseResponse.getCode();
                        } else {
                            unknownCode = null;
                        }

                        this.reportError(paramModel.getCode(), messageBuilder.append(unknownCode).toString());
                        return;
                    }

                    // Attempts run with retry counts 0, 1 and 2, so a reply that keeps qualifying
                    // for retry is sent at most three times before this log line.
                    if (retryCount >= 2) {
                        Logger.error("Maximum retry count reached");
                        return;
                    }

                    this.requestConfig(paramModel, retryCount + 1);
                }
            } else {
                Logger.error("The Config request token is invalid, retryCount = " + this.tokenRetryCount);
                if (this.tokenRetryCount < 2) {
                    ResetParam resetParam = new ResetParam(code);
                    // A reset only asks the processor to renew the token. This request is not
                    // retried here.
                    this.processor.process(resetParam);
                    ++this.tokenRetryCount;
                }
            }
        }
    }

    private final boolean shouldRetry(String responseText, BaseResponse baseResponse) {
        // Retries on the literal transport-failure text, on a reply Gson could not turn into an
        // object (which includes empty text), or on a code in the blocked list such as 88888.
        return Intrinsics.areEqual(responseText, "request exception") || baseResponse == null
                || ErrorCodes.Companion.getBlockedCodes().contains(baseResponse.getCode());
    }

    @Override
    public void handleReport(@NotNull BaseParam paramModel) {
        Intrinsics.checkNotNullParameter(paramModel, "paramModel");
        this.requestConfig(paramModel, 0);
    }

    @Nullable
    public String buildRequestText(@NotNull BaseParam paramModel) {
        Intrinsics.checkNotNullParameter(paramModel, "paramModel");

        // Any exception while reading the cache or serializing yields null, which makes
        // requestConfig send nothing. The failure is reported only when the exception has a
        // message.
        try {
            ConfigParams configParams = this.processor.getDataCache();
            TrackConfigRequest request = new TrackConfigRequest(configParams.getAppId(), configParams.getSdkVersion());
            return JsonUtils.INSTANCE.toJson(request, this.processor);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                this.reportError(paramModel.getCode(), "Config getRequestText error" + Log.getStackTraceString(e));
            }
            return null;
        }
    }

    public void reportError(int errorCode, @NotNull String errorMessage) {
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        // The shared helper logs the message and routes an ErrorParam to the processor that
        // ConfigResolver returns for errorCode.
        DefaultReportHandler.report(this, errorCode, errorMessage);
    }

    /**
     * Parses the full reply again, this time as a ResultResponse, to reach its data. The config is
     * saved under the processor's app key and the processor is enabled only when data is non-null,
     * so a success code with no data does not enable it.
     */
    public void handleConfigResponse(int code, @NotNull String respText) {
        Intrinsics.checkNotNullParameter(respText, "respText");
        JsonUtils jsonUtils = JsonUtils.INSTANCE;
        CbasProcessor currentProcessor = this.processor;
        Object parsed;
        synchronized (jsonUtils) {
            try {
                Type type = (new ConfigResponseToken()).getType();
                parsed = jsonUtils.getGson().fromJson(respText, type);
            } catch (Exception e) {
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

        ResultResponse resultResponse = (ResultResponse) parsed;
        if ((resultResponse != null ? resultResponse.getData() : null) != null) {
            Logger.debug("ConfigController request successful and parameters parsed correctly");
            ConfigStore.INSTANCE.saveConfig(this.processor.getConfig().getAppKey(), resultResponse.getData());
            // the stored version now matches the server's, so uploads may start
            this.processor.setEnabled(true);
        }
    }

    /**
     * Ignores paramModel and returns only the processor's pause flag.
     */
    public boolean isPaused(@NotNull BaseParam paramModel) {
        Intrinsics.checkNotNullParameter(paramModel, "paramModel");
        return this.processor.isPaused();
    }

    @NotNull
    public String getReportPath() {
        return "/spider/api/v1/report/track_config";
    }

    public ConfigController(@NotNull CbasProcessor processor) {
        Intrinsics.checkNotNullParameter(processor, "processor");
        this.processor = processor;
    }

}
