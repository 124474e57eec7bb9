/*
 * Immutable request body whose six fields are set once in the constructor and serialized by Gson;
 * equals, hashCode and toString are all derived from the same six values.
 */
package com.zenvivo.hxcbas.report.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TrackInfoRequest {
    /**
     * Gson writes this field under the snake_case key given here; token and sign carry no
     * annotation, so they keep their field names as JSON keys.
     */
    @SerializedName("msg_encrypt")
    @NotNull
    private final String msgEncrypt;

    @Nullable
    private final String token;

    @SerializedName("produce_id")
    @Nullable
    private final String produceId;

    @SerializedName("queue_id")
    private final int queueId;

    @Nullable
    private final String sign;

    @SerializedName("send_time")
    private final long sendTime;

    public TrackInfoRequest(@NotNull String msgEncrypt, @Nullable String token, @Nullable String produceId, int queueId, @Nullable String sign, long sendTime) {
        this.msgEncrypt = msgEncrypt;
        this.token = token;
        this.produceId = produceId;
        this.queueId = queueId;
        this.sign = sign;
        this.sendTime = sendTime;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The same reference returns true at once; otherwise every field must match, and
        // Objects.equals lets two null strings compare equal.
        if (this != other) {
            if (other instanceof TrackInfoRequest) {
                TrackInfoRequest trackInfoRequestModel = (TrackInfoRequest) other;
                if (Objects.equals(msgEncrypt, trackInfoRequestModel.msgEncrypt) && Objects.equals(token, trackInfoRequestModel.token) && Objects.equals(produceId, trackInfoRequestModel.produceId) && queueId == trackInfoRequestModel.queueId && Objects.equals(sign, trackInfoRequestModel.sign) && sendTime == trackInfoRequestModel.sendTime) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result;
        int result5;
        int result4;
        // The hash folds the fields in declaration order as h = h * 31 + next, with a null string
        // counting as 0. With all strings null, queueId 0 and sendTime 0, the result is 0.
        result5 = (msgEncrypt != null ? msgEncrypt.hashCode() : 0);
        result4 = result5 * 31 + (token != null ? token.hashCode() : 0);
        int result3 = (result4 * 31 + (produceId != null ? produceId.hashCode() : 0)) * 31 + queueId;
        result = (result3 * 31 + (sign != null ? sign.hashCode() : 0)) * 31;
        // Long.hashCode XORs the upper and lower 32 bits of sendTime, so 1L << 32 still
        // contributes 1 instead of vanishing in the int cast.
        return result + Long.hashCode(sendTime);
    }

    @NotNull
    @Override
    public String toString() {
        return "TrackInfoRequestModel(msgEncrypt=" + msgEncrypt + ", token=" + token + ", produceId=" + produceId + ", queueId=" + queueId + ", sign=" + sign + ", sendTime=" + sendTime + ")";
    }
}
