/*
 * Holds the fields of a token request, which Gson writes under snake_case keys, with value
 * equality over all seven fields. The main constructor rejects a blank app key, app version,
 * device id or platform version. The other constructor fills platform, log version and device info
 * with defaults before delegating to it.
 */
package com.zenvivo.hxcbas.report.model;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AccessTokenRequest {
    @NotNull
    @SerializedName(value = "app_key")
    private final String appKey;

    @NotNull
    @SerializedName(value = "app_version")
    private final String appVersion;

    @NotNull
    @SerializedName(value = "device_id")
    private final String deviceId;

    @NotNull
    @SerializedName(value = "platform_version")
    private final String platformVersion;

    @NotNull
    @SerializedName(value = "platform")
    private final String platform;

    @NotNull
    @SerializedName(value = "log_version")
    private final String logVersion;

    @NotNull
    @SerializedName(value = "device_info")
    private final String deviceInfo;

    /**
     * Fields are assigned before the checks, but a failing check throws, so no half-valid object
     * is returned. Blank means empty or whitespace only, so " " is rejected just as "" is. The
     * last three arguments are never checked.
     */
    public AccessTokenRequest(
            @NotNull String appKey,
            @NotNull String appVersion,
            @NotNull String deviceId,
            @NotNull String platformVersion,
            @NotNull String platform,
            @NotNull String logVersion,
            @NotNull String deviceInfo) {
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.platformVersion = platformVersion;
        this.platform = platform;
        this.logVersion = logVersion;
        this.deviceInfo = deviceInfo;
        // Checks run in order and only the first blank field is reported; for example, a blank key
        // and a blank version give only the app key message.
        if (!(!kotlin.text.StringsKt.isBlank(appKey))) {
            throw new IllegalArgumentException("App Key must not be blank".toString());
        } else if (!(!kotlin.text.StringsKt.isBlank(appVersion))) {
            throw new IllegalArgumentException("App Version must not be blank".toString());
        } else if (!(!kotlin.text.StringsKt.isBlank(deviceId))) {
            throw new IllegalArgumentException("Device Id must not be blank".toString());
        } else if (!(!kotlin.text.StringsKt.isBlank(platformVersion))) {
            throw new IllegalArgumentException("Platform Version must not be blank".toString());
        }
    }

    // Default-argument constructor: set bits in mask pick the default for the matching argument
    public AccessTokenRequest(
            String appKey,
            String appVersion,
            String deviceId,
            String platformVersion,
            String platform,
            String logVersion,
            String deviceInfo,
            int mask,
            DefaultConstructorMarker marker) {
        // Bits 16, 32 and 64 map to the fifth, sixth and seventh arguments. For example, mask 112
        // uses "android", the fixed log version string and Build.MODEL. The first four arguments
        // are always passed through as given.
        this(appKey, appVersion, deviceId, platformVersion,
                (mask & 16) != 0 ? "android" : platform,
                (mask & 32) != 0 ? "1.1.4" : logVersion,
                (mask & 64) != 0 ? Build.MODEL : deviceInfo);
    }

    @NotNull
    public String toString() {
        return "AccessTokenRequestModel(appKey=" + this.appKey + ", appVersion=" + this.appVersion + ", deviceId=" + this.deviceId + ", platformVersion=" + this.platformVersion + ", platform=" + this.platform + ", logVersion=" + this.logVersion + ", deviceInfo=" + this.deviceInfo + ")";
    }

    /**
     * Hashes are folded in field order as 31 * acc + h, with 0 for null, so appKey carries weight
     * 31^6. For example, an appKey hash of 1 with all other fields null gives 887,503,681.
     * Overflow simply wraps.
     */
    public int hashCode() {
        String value = this.appKey;
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.appVersion;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.deviceId;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.platformVersion;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.platform;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.logVersion;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.deviceInfo;
        return result + (value != null ? value.hashCode() : 0);
    }

    /**
     * The same instance returns true at once. Otherwise the other object must be this class with
     * all seven fields equal, which matches what hashCode uses.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof AccessTokenRequest) {
                AccessTokenRequest that = (AccessTokenRequest) other;
                if (Intrinsics.areEqual(this.appKey, that.appKey) && Intrinsics.areEqual(this.appVersion, that.appVersion) && Intrinsics.areEqual(this.deviceId, that.deviceId) && Intrinsics.areEqual(this.platformVersion, that.platformVersion) && Intrinsics.areEqual(this.platform, that.platform) && Intrinsics.areEqual(this.logVersion, that.logVersion) && Intrinsics.areEqual(this.deviceInfo, that.deviceInfo)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
