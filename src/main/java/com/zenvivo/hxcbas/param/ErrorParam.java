/*
 * Kind-4, non-blocking parameter that carries a message text next to its code; a null message
 * makes the constructor throw.
 */
package com.zenvivo.hxcbas.param;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * 携带文本消息的参数
 */
public final class ErrorParam extends BaseParam {
    @NotNull
    private String message;

    public ErrorParam(@NotNull String message, int code) {
        super(code);
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.message = message;
    }

    @NotNull
    public final String getMessage() {
        return this.message;
    }

    @Override
    public int getKind() {
        return 4;
    }
}
