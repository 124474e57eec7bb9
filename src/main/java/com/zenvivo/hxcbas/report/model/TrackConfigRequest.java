/*
 * Pairs a token with a sign as a value object that is equal when both strings match. There are no
 * Gson name annotations, so serialization would use the field names as they are.
 */
package com.zenvivo.hxcbas.report.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TrackConfigRequest {
    @NotNull
    private final String token;

    @NotNull
    private final String sign;

    public TrackConfigRequest(
            @NotNull String token,
            @NotNull String sign) {
        // Both values are stored as given, with no check.
        this.token = token;
        this.sign = sign;
    }

    @NotNull
    public String toString() {
        return "TrackConfigRequestModel(token=" + this.token + ", sign=" + this.sign + ")";
    }

    public int hashCode() {
        // For token "a" and sign "b": 97*31 = 3007, plus 98 gives 3105.
        String value = this.token;
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.sign;
        return result + (value != null ? value.hashCode() : 0);
    }

    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof TrackConfigRequest) {
                TrackConfigRequest that = (TrackConfigRequest) other;
                if (Intrinsics.areEqual(this.token, that.token) && Intrinsics.areEqual(this.sign, that.sign)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
