/*
 * Holds two fixed lists of server response codes, exposed both through static getters and through
 * a Kotlin-style Companion object that forwards to them. Codes 88888 and 99999 appear in both
 * lists.
 */
package com.zenvivo.hxcbas.config;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class ErrorCodes {

    @NotNull
    private static final List<Integer> blockedCodes;
    @NotNull
    private static final List<Integer> retryableCodes;
    /**
     * Created through the marker constructor because the no-argument Companion constructor is
     * private.
     */
    public static final ErrorCodes.Companion Companion = new ErrorCodes.Companion((DefaultConstructorMarker) null);

    public static final List<Integer> getRetryableCodes() {
        return retryableCodes;
    }

    public static final List<Integer> getBlockedCodes() {
        return blockedCodes;
    }

    static {
        // Both lists are built once, when the class is loaded. The blocked list is what
        // ConfigController.shouldRetry checks against.
        Integer[] codes = {70000, 88888, 99999};
        blockedCodes = CollectionsKt.listOf(codes);
        retryableCodes = CollectionsKt.listOf(new Integer[]{40006, 40005, 88888, 99999});
    }

    public static final class Companion {

        @NotNull
        public final List<Integer> getRetryableCodes() {
            return ErrorCodes.getRetryableCodes();
        }

        @NotNull
        public final List<Integer> getBlockedCodes() {
            return ErrorCodes.getBlockedCodes();
        }

        private Companion() {
        }

        // Kotlin default-constructor marker overload
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
