package com.zenvivo.hxcbas.util;

import com.zenvivo.hxcbas.log.Logger;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.g0;
import kotlinx.coroutines.h0;
import kotlinx.coroutines.k2;
import kotlinx.coroutines.w0;

import org.jetbrains.annotations.NotNull;

public final class SdkCoroutineScope {

    @NotNull
    private static final g0 scope;

    public static final SdkCoroutineScope INSTANCE;

    @NotNull
    public final g0 getScope() {
        return scope;
    }

    private SdkCoroutineScope() {
    }

    static {
        // Logs the message of any uncaught coroutine exception.
        final class SdkExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

            public SdkExceptionHandler(CoroutineContext.Key<?> key) {
                super(key);
            }

            @Override
            public void handleException(@NotNull CoroutineContext context, @NotNull Throwable exception) {
                String str = exception.getMessage();
                if (str != null) {
                    Logger.error("SdkCoroutineScope" + str);
                }
            }
        }
        CoroutineExceptionHandler handler = new SdkExceptionHandler(CoroutineExceptionHandler.Key);
        SdkCoroutineScope sdkCoroutineScope = new SdkCoroutineScope();
        INSTANCE = sdkCoroutineScope;

        scope = h0.a(w0.b().plus(k2.b(null, 1, null)).plus(handler));
    }
}
