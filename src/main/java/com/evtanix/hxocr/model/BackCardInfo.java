/*
 * Holds the two text fields read from the back of a card, the validity period and the issuing
 * authority, plus whatever BitmapHolder keeps. Both strings are non-null: constructors and setters
 * reject null, and missing values are empty strings. equals and hashCode look only at the two
 * strings.
 */
package com.evtanix.hxocr.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.evtanix.hxocr.chain.BitmapHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * 身份证背面模型
 * </p>
 *
 */
public final class BackCardInfo extends BitmapHolder {
    /**
     * 有效期
     */
    @NotNull
    private String duration;

    /**
     * 核发机关
     */
    @NotNull
    private String authority;

    /**
     * 默认参数构造，mask 中置位的参数取空字符串
     */
    public BackCardInfo(String duration, String authority, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask blanks duration and bit 2 blanks authority; an argument whose bit is clear
        // passes through, where a null still fails the non-null check. Example: mask 2 with ("x",
        // null) yields duration "x" and authority "".
        this((mask & 1) != 0 ? "" : duration, (mask & 2) != 0 ? "" : authority);
    }

    public BackCardInfo() {
        // Mask 3 sets both bits, so the no-argument card starts with two empty strings.
        this(null, null, 3, null);
    }

    public BackCardInfo(@NotNull String duration, @NotNull String authority) {
        Intrinsics.checkParameterIsNotNull(duration, "duration");
        Intrinsics.checkParameterIsNotNull(authority, "authority");
        this.duration = duration;
        this.authority = authority;
    }

    @NotNull
    public final String getAuthority() {
        return this.authority;
    }

    @NotNull
    public final String getDuration() {
        return this.duration;
    }

    public final void setAuthority(@NotNull String authority) {
        Intrinsics.checkParameterIsNotNull(authority, "<set-?>");
        this.authority = authority;
    }

    public final void setDuration(@NotNull String duration) {
        Intrinsics.checkParameterIsNotNull(duration, "<set-?>");
        this.duration = duration;
    }

    @Override
    @NotNull
    public String toString() {
        return "duration = " + this.duration + " , authority = " + this.authority;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof BackCardInfo) {
                BackCardInfo that = (BackCardInfo) other;
                // Nothing from BitmapHolder is compared, so two cards with equal strings but
                // different bitmaps are equal.
                if (Intrinsics.areEqual(this.duration, that.duration) && Intrinsics.areEqual(this.authority, that.authority)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.duration;
        int authorityHash = 0;
        int durationHash;
        if (value != null) {
            durationHash = value.hashCode();
        } else {
            durationHash = 0;
        }

        value = this.authority;
        if (value != null) {
            authorityHash = value.hashCode();
        }

        // Example: empty duration and authority "ab" (hash 97*31+98 = 3105) give 0*31 + 3105 =
        // 3105.
        return durationHash * 31 + authorityHash;
    }
}
