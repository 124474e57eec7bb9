/*
 * Mutable holder for reporting settings: app id, service URL, SDK version, retry limit and user
 * token. Every string field starts empty and every string setter rejects null through Kotlin's
 * parameter check, so the getters never return null. retryLimit starts at 1.
 */
package com.zenvivo.hxcbas.config;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ConfigParams {

    @NotNull
    private String appId = "";

    @NotNull
    private String cbasUrl = "";

    @NotNull
    private String sdkVersion = "";

    /**
     * Stays 1 until setRetryLimit is called. The setter accepts any int, including zero or
     * negative values.
     */
    private int retryLimit = 1;

    @NotNull
    private String userToken = "";

    @NotNull
    public final String getCbasUrl() {
        return this.cbasUrl;
    }

    public final int getRetryLimit() {
        return this.retryLimit;
    }

    @NotNull
    public final String getSdkVersion() {
        return this.sdkVersion;
    }

    @NotNull
    public final String getAppId() {
        return this.appId;
    }

    @NotNull
    public final String getUserToken() {
        return this.userToken;
    }

    public final void setCbasUrl(@NotNull String cbasUrl) {
        // Throws on null before the assignment, so the previous value stays in place.
        Intrinsics.checkNotNullParameter(cbasUrl, "<set-?>");
        this.cbasUrl = cbasUrl;
    }

    public final void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public final void setSdkVersion(@NotNull String sdkVersion) {
        Intrinsics.checkNotNullParameter(sdkVersion, "<set-?>");
        this.sdkVersion = sdkVersion;
    }

    public final void setAppId(@NotNull String appId) {
        Intrinsics.checkNotNullParameter(appId, "<set-?>");
        this.appId = appId;
    }

    public final void setUserToken(@NotNull String userToken) {
        Intrinsics.checkNotNullParameter(userToken, "<set-?>");
        this.userToken = userToken;
    }
}
