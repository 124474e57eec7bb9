package com.zenvivo.hxcbas.report.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TrackInfoRequest {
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
        String str = msgEncrypt;
        int result;
        int result5;
        int result4;
        result5 = (str != null ? str.hashCode() : 0);
        String str2 = token;
        result4 = result5 * 31 + (str2 != null ? str2.hashCode() : 0);
        String str4 = produceId;
        int result3 = (result4 * 31 + (str4 != null ? str4.hashCode() : 0)) * 31 + queueId;
        String str3 = sign;
        result = (result3 * 31 + (str3 != null ? str3.hashCode() : 0)) * 31;
        int result2 = result + Long.hashCode(sendTime);
        return result2;
    }

    @NotNull
    @Override
    public String toString() {
        return "TrackInfoRequestModel(msgEncrypt=" + msgEncrypt + ", token=" + token + ", produceId=" + produceId + ", queueId=" + queueId + ", sign=" + sign + ", sendTime=" + sendTime + ")";
    }
}
