/*
 * A three-field error report with Gson key names and value equality. Its no-argument form fills
 * every field with a default.
 */
package com.zenvivo.hxcbas.report.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// 错误日志请求
public final class InitErrorRequest {
    @SerializedName(value = "device_id")
    private final String deviceId;

    @SerializedName(value = "app_key")
    private final String appKey;

    @SerializedName(value = "message")
    private final String message;

    public InitErrorRequest(
            @NotNull String deviceId,
            @NotNull String appKey,
            @NotNull String message) {
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.message = message;
    }

    // Default-argument constructor: set bits in mask pick the default for the matching argument
    public InitErrorRequest(
            String deviceId,
            String appKey,
            String message,
            int mask,
            DefaultConstructorMarker marker) {
        // Bit 1 sets deviceId to "init_id". Bits 2 and 4 set appKey and message to a one-space
        // string.
        this((mask & 1) != 0 ? "init_id" : deviceId,
                (mask & 2) != 0 ? " " : appKey,
                (mask & 4) != 0 ? " " : message);
    }

    @NotNull
    public String toString() {
        return "InitErrorModel(deviceId=" + this.deviceId + ", appKey=" + this.appKey + ", message=" + this.message + ")";
    }

    /**
     * With deviceId "a" and both other fields " " (hash 32): 97*31 = 3007, then (3007 + 32)*31 =
     * 94209, plus 32 gives 94241.
     */
    public int hashCode() {
        String value = this.deviceId;
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.appKey;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.message;
        return result + (value != null ? value.hashCode() : 0);
    }

    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof InitErrorRequest) {
                InitErrorRequest that = (InitErrorRequest) other;
                if (Intrinsics.areEqual(this.deviceId, that.deviceId) && Intrinsics.areEqual(this.appKey, that.appKey) && Intrinsics.areEqual(this.message, that.message)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public InitErrorRequest() {
        // Mask 7 sets all three bits, so the nulls are never used and the object holds "init_id",
        // " " and " ".
        this(null, null, null, 7, null);
    }
}
