/*
 * Holds one tracking record of twelve fields: string ids, a long time, an int action, version and
 * platform strings, a map of log values and two more strings. It is a plain value object with
 * equality over every field. There are no key annotations, so Gson would use the field names.
 */
package com.zenvivo.hxcbas.report.model;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TrackInfoDetail {
    @NotNull
    private String uid;

    /**
     * Compared with == and hashed with Long.hashCode, which XORs the upper and lower 32 bits.
     */
    private long time;

    @NotNull
    private String oid;

    /**
     * Added to the hash directly as a raw int, with no null case.
     */
    private int action;

    @NotNull
    private String appVer;

    @NotNull
    private String deviceId;

    @NotNull
    private String platform;

    @NotNull
    private String platformVer;

    @NotNull
    private String logVer;

    /**
     * Its equality and hash depend on its entries, so mutating it changes this object's hash.
     */
    @NotNull
    private Map<String, Object> logmap;

    @NotNull
    private String foid;

    @NotNull
    private String ffid;

    // 信息详情
    public TrackInfoDetail(
            @NotNull String uid,
            long time,
            @NotNull String oid,
            int action,
            @NotNull String appVer,
            @NotNull String deviceId,
            @NotNull String platform,
            @NotNull String platformVer,
            @NotNull String logVer,
            @NotNull Map<String, Object> logmap,
            @NotNull String foid,
            @NotNull String ffid) {
        // The map is stored by reference, so later changes made by the caller show up here and in
        // equals and hashCode.
        this.uid = uid;
        this.time = time;
        this.oid = oid;
        this.action = action;
        this.appVer = appVer;
        this.deviceId = deviceId;
        this.platform = platform;
        this.platformVer = platformVer;
        this.logVer = logVer;
        this.logmap = logmap;
        this.foid = foid;
        this.ffid = ffid;
    }

    @NotNull
    public String toString() {
        return "TrackInfoDetailModel(uid=" + this.uid + ", time=" + this.time + ", oid=" + this.oid + ", action=" + this.action + ", appVer=" + this.appVer + ", deviceId=" + this.deviceId + ", platform=" + this.platform + ", platformVer=" + this.platformVer + ", logVer=" + this.logVer + ", logmap=" + this.logmap + ", foid=" + this.foid + ", ffid=" + this.ffid + ")";
    }

    public int hashCode() {
        String value = this.uid;
        // For example, a uid hash of 0 and a time of 5 give (0*31 + 5)*31 = 155 before oid is
        // added.
        int result = ((value != null ? value.hashCode() : 0) * 31 + Long.hashCode(this.time)) * 31;
        value = this.oid;
        // The oid hash is added and multiplied by 31, then action is added and multiplied again,
        // so each primitive is mixed in at its own field position.
        result = ((result + (value != null ? value.hashCode() : 0)) * 31 + this.action) * 31;
        value = this.appVer;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.deviceId;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.platform;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.platformVer;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.logVer;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        Map<String, Object> map = this.logmap;
        result = (result + (map != null ? map.hashCode() : 0)) * 31;
        value = this.foid;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.ffid;
        return result + (value != null ? value.hashCode() : 0);
    }

    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof TrackInfoDetail) {
                TrackInfoDetail that = (TrackInfoDetail) other;
                // Primitive fields use ==; the others use Intrinsics.areEqual, which treats two
                // nulls as equal and otherwise calls equals.
                if (Intrinsics.areEqual(this.uid, that.uid) && this.time == that.time && Intrinsics.areEqual(this.oid, that.oid) && this.action == that.action && Intrinsics.areEqual(this.appVer, that.appVer) && Intrinsics.areEqual(this.deviceId, that.deviceId) && Intrinsics.areEqual(this.platform, that.platform) && Intrinsics.areEqual(this.platformVer, that.platformVer) && Intrinsics.areEqual(this.logVer, that.logVer) && Intrinsics.areEqual(this.logmap, that.logmap) && Intrinsics.areEqual(this.foid, that.foid) && Intrinsics.areEqual(this.ffid, that.ffid)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
