/*
 * Turns a parameter into the request body for upload. buildRequest looks up the AppConfig for the
 * parameter's code and refreshes the shared device id. It then builds a TrackInfoDetail from a
 * LogParam or a DawnInfoDetail from a RawParam, and rejects every other type. Log requests are
 * filled from the parameter, the ConfigParams cache and values fixed at class load, such as the OS
 * release.
 */
package com.zenvivo.hxcbas.param;

import android.os.Build;

import event.capture.core.AppConfig;

import com.zenvivo.android.b2c.appinfoprovider.DeviceIdProvider;
import com.zenvivo.hxcbas.config.ConfigParams;
import com.zenvivo.hxcbas.manager.ConfigResolver;
import com.zenvivo.hxcbas.report.model.DawnInfoDetail;
import com.zenvivo.hxcbas.report.model.TrackInfoDetail;
import com.zenvivo.hxcbas.util.AppContext;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * 上报数据的build实体类
 */
public final class RequestFactory {
    public static final RequestFactory INSTANCE;
    @NotNull
    private static final String osVersion;
    /**
     * Device id shared by all calls; it starts empty, and buildRequest overwrites it before
     * buildLogRequest reads it.
     */
    private static String udid;

    static {
        INSTANCE = new RequestFactory();
        String release = Build.VERSION.RELEASE;
        Intrinsics.checkExpressionValueIsNotNull(release, "Build.VERSION.RELEASE");
        osVersion = release;
        udid = "";
    }

    private RequestFactory() {
    }

    /**
     * Empty values stay empty; otherwise rep decides whether the SDK version is prefixed. For
     * example, version S and value btn give S_btn when rep is true, and btn when it is false.
     */
    private final String withCachePrefix(String value, ConfigParams param, boolean rep) {
        if (!Intrinsics.areEqual(value, "")) {
            if (rep) {
                value = param.getSdkVersion() + "_" + value;
            }
        } else {
            value = "";
        }
        return value;
    }

    private final DawnInfoDetail buildRawRequest(RawParam param) {
        return new DawnInfoDetail(param.getPage(), param.getParams());
    }

    private final TrackInfoDetail buildLogRequest(LogParam param, ConfigParams information, AppConfig config) {
        // The arguments are positional, so their order must match the TrackInfoDetail constructor;
        // the timestamp is read from the clock at this moment.
        return new TrackInfoDetail(information.getUserToken(), param.getTimestamp(), this.withCachePrefix(param.getOid(), information, param.isReportable()), param.getAction().getValue(),
                AppContext.INSTANCE.getVersionName(config.getApplication()), udid, "android", osVersion, "1.1.4", param.getLogMap(),
                this.withCachePrefix(param.getChannel(), information, param.isReportable()), this.withCachePrefix(param.getAppKey(), information, param.isReportable()));
    }

    @NotNull
    public final Object buildRequest(@NotNull BaseParam paramModel, @NotNull ConfigParams cache) {
        Object result;
        AppConfig configModel;
        Intrinsics.checkParameterIsNotNull(paramModel, "paramModel");
        Intrinsics.checkParameterIsNotNull(cache, "cache");
        result = null;
        configModel = ConfigResolver.INSTANCE.getProcessor(paramModel.getCode()).getConfig();
        String deviceId = DeviceIdProvider.getInstance().getDeviceId(configModel.getApplication());
        Intrinsics.checkExpressionValueIsNotNull(deviceId, "AppInfoProvider.getInsta\u2026mUDID(config.application)");
        udid = deviceId;

        // Only LogParam and RawParam can be built; Close, Error, Reset and View parameters end in
        // the IllegalArgumentException.
        if (paramModel instanceof LogParam) {
            result = this.buildLogRequest((LogParam) paramModel, cache, configModel);
        } else {
            if (!(paramModel instanceof RawParam)) {
                throw new IllegalArgumentException("Invalid paramModel type");
            }
            result = this.buildRawRequest((RawParam) paramModel);
        }

        return result;
    }


}
