/*
 * Pairs an event name with a map of values and gives them value equality: two details match when
 * the names and the map entries match.
 */
package com.zenvivo.hxcbas.report.model;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DawnInfoDetail {
    @NotNull
    private String event;

    @NotNull
    private Map<String, ? extends Object> json;

    // 信息详情
    public DawnInfoDetail(@NotNull String event, @NotNull Map<String, ? extends Object> json) {
        this.event = event;
        this.json = json;
    }

    @NotNull
    public String toString() {
        return "DawnInfoDetailModel(event=" + this.event + ", json=" + this.json + ")";
    }

    public int hashCode() {
        // The event hash is multiplied by 31 and the map hash is added. The map hash depends on
        // its entries, so changing the map after the object is in a hash set breaks lookup.
        return (this.event != null ? this.event.hashCode() : 0) * 31 + (this.json != null ? this.json.hashCode() : 0);
    }

    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof DawnInfoDetail) {
                DawnInfoDetail that = (DawnInfoDetail) other;
                if (Intrinsics.areEqual(this.event, that.event) && Intrinsics.areEqual(this.json, that.json)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
