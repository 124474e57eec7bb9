/*
 * Carries one error report in the shape Gson writes out, under snake_case keys, with value
 * equality over all seven fields. Unlike the token request it does no validation. The other
 * constructor supplies defaults for platform, OS release and model.
 */
package com.zenvivo.hxcbas.report.model;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// 错误日志请求
public final class ErrorRequest {
    @NotNull
    @SerializedName(value = "device_id")
    private final String deviceId;

    @NotNull
    @SerializedName(value = "app_key")
    private final String appKey;

    /**
     * Passed through unchanged; nothing here computes or verifies it.
     */
    @NotNull
    @SerializedName(value = "sign")
    private final String sign;

    @NotNull
    @SerializedName(value = "message")
    private final String message;

    @NotNull
    @SerializedName(value = "platform")
    private final String platform;

    @NotNull
    @SerializedName(value = "platform_version")
    private final String platformVersion;

    @NotNull
    @SerializedName(value = "device_info")
    private final String deviceInfo;

    public ErrorRequest(
            @NotNull String deviceId,
            @NotNull String appKey,
            @NotNull String sign,
            @NotNull String message,
            @NotNull String platform,
            @NotNull String platformVersion,
            @NotNull String deviceInfo) {
        // No checks are made, so blank or empty strings are stored as given.
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.sign = sign;
        this.message = message;
        this.platform = platform;
        this.platformVersion = platformVersion;
        this.deviceInfo = deviceInfo;
    }

    // Default-argument constructor: set bits in mask pick the default for the matching argument
    public ErrorRequest(
            String deviceId,
            String appKey,
            String sign,
            String message,
            String platform,
            String platformVersion,
            String deviceInfo,
            int mask,
            DefaultConstructorMarker marker) {
        // Bit 16 picks "android", bit 32 picks Build.VERSION.RELEASE and bit 64 picks Build.MODEL,
        // for the fifth to seventh arguments. For example, mask 96 keeps the given platform but
        // fills the OS release and model from the running device. Bits for the first four
        // arguments have no effect.
        this(deviceId, appKey, sign, message,
                (mask & 16) != 0 ? "android" : platform,
                (mask & 32) != 0 ? Build.VERSION.RELEASE : platformVersion,
                (mask & 64) != 0 ? Build.MODEL : deviceInfo);
    }

    @NotNull
    public String toString() {
        // Includes the full message and sign, so a long message gives a long string.
        return "ErrorRequestModel(deviceId=" + this.deviceId + ", appKey=" + this.appKey + ", sign=" + this.sign + ", message=" + this.message + ", platform=" + this.platform + ", platformVersion=" + this.platformVersion + ", deviceInfo=" + this.deviceInfo + ")";
    }

    /**
     * Folds fields in declaration order as 31 * acc + hash, with 0 for null. Reordering the fields
     * changes every hash but not equality.
     */
    public int hashCode() {
        String value = this.deviceId;
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.appKey;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.sign;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.message;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.platform;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.platformVersion;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.deviceInfo;
        return result + (value != null ? value.hashCode() : 0);
    }

    /**
     * Identity returns true at once. Otherwise all seven fields must be equal, which keeps equal
     * objects at equal hashes.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof ErrorRequest) {
                ErrorRequest that = (ErrorRequest) other;
                if (Intrinsics.areEqual(this.deviceId, that.deviceId) && Intrinsics.areEqual(this.appKey, that.appKey) && Intrinsics.areEqual(this.sign, that.sign) && Intrinsics.areEqual(this.message, that.message) && Intrinsics.areEqual(this.platform, that.platform) && Intrinsics.areEqual(this.platformVersion, that.platformVersion) && Intrinsics.areEqual(this.deviceInfo, that.deviceInfo)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
