/*
 * Holds one process-wide coroutine scope for background SDK work. The scope is built once in the
 * static initializer from the IO dispatcher, a supervisor job and a logging exception handler.
 */
package com.zenvivo.hxcbas.util;

import com.zenvivo.hxcbas.log.Logger;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import org.jetbrains.annotations.NotNull;

public final class SdkCoroutineScope {

    @NotNull
    private static final CoroutineScope scope;

    public static final SdkCoroutineScope INSTANCE;

    @NotNull
    public final CoroutineScope getScope() {
        return scope;
    }

    private SdkCoroutineScope() {
    }

    static {
        // Logs the message of any uncaught coroutine exception.
        final class SdkExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

            /**
             * Registering under CoroutineExceptionHandler.Key lets the coroutine machinery find
             * this element as the scope's handler.
             */
            public SdkExceptionHandler(CoroutineContext.Key<?> key) {
                super(key);
            }

            @Override
            public void handleException(@NotNull CoroutineContext context, @NotNull Throwable exception) {
                // Falls back to toString when the throwable has no message, so the log still names
                // the exception class.
                String str = exception.getMessage() != null ? exception.getMessage() : exception.toString();
                if (str != null) {
                    Logger.error("SdkCoroutineScope" + str);
                }
            }
        }
        CoroutineExceptionHandler handler = new SdkExceptionHandler(CoroutineExceptionHandler.Key);
        INSTANCE = new SdkCoroutineScope();

        // SupervisorJob keeps one failed child from cancelling the scope or its siblings. The
        // handler logs uncaught failures from launched coroutines rather than passing them to the
        // thread's uncaught exception handler.
        scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)).plus(handler));
    }
}
