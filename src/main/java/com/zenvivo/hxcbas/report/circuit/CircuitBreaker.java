/*
 * Guards outgoing requests with a failure counter shared by the whole process. A call
 * short-circuits with a serialized fallback when the breaker is open or the network is down.
 * Otherwise it runs the request, parses the text as BaseResponse, and then either counts a failure
 * or clears the count. Three failures in a row open the breaker.
 */
package com.zenvivo.hxcbas.report.circuit;

import android.app.Application;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zenvivo.hxcbas.log.Logger;
import com.zenvivo.hxcbas.net.model.resp.BaseResponse;
import com.zenvivo.hxcbas.util.AppContext;
import com.zenvivo.hxcbas.util.JsonUtils;
import com.zenvivo.hxcbas.util.NetworkUtils;

import java.lang.reflect.Type;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CircuitBreaker {
    // 正在发生异常并且还在熔断中
    private static volatile long openedAt = 0;
    /**
     * Counts consecutive failures and is only read or written under the class lock.
     */
    private static int failureCount = 0;
    // 熔断时间为 1 分钟
    private static final long openDuration = 60 * 1000L;
    /**
     * One shared object whose code is overwritten just before each fallback serialization.
     */
    private static BaseResponse defaultResponse = new BaseResponse();
    public static final CircuitBreaker instance = new CircuitBreaker();

    private CircuitBreaker() {
    }

    private final boolean isOpen() {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: if it opened at 1,000 ms, a call at 60,999 ms is blocked and one at 61,000 ms
        // passes. openedAt is never cleared, and the count stays at three or more until a success,
        // so the next failure after expiry reopens the breaker at once.
        return openedAt > 0 && (currentTimeMillis - openedAt) < openDuration;
    }

    private final void recordFailure() {
        synchronized (CircuitBreaker.class) {
            failureCount++;
            if (failureCount >= 3) {
                openedAt = System.currentTimeMillis();
            }
        }
    }

    @NotNull
    public final String execute(@NotNull Function0<String> request) {
        if (isOpen()) {
            Logger.error("Circuit open time " + openedAt);
            defaultResponse.setCode(-100);
            String json = JsonUtils.INSTANCE.toJson(defaultResponse, null);
            return json != null
                    ? json
                    : "";
        }

        Application context = AppContext.INSTANCE.getApplication();
        // With no application context the network check is skipped. Neither fallback return
        // changes the failure count.
        if (context != null && !NetworkUtils.INSTANCE.isNetworkAvailable(context)) {
            defaultResponse.setCode(-200);
            String json = JsonUtils.INSTANCE.toJson(defaultResponse, null);
            return json != null ? json : "";
        }

        String result = request.invoke();
        BaseResponse response = null;
        synchronized (JsonUtils.INSTANCE) {
            try {
                Type type = new TypeToken<BaseResponse>() {
                }.getType();
                // A body that cannot be parsed leaves response null.
                response = JsonUtils.INSTANCE.getGson().fromJson(result, type);
            } catch (Exception e) {
                Logger.error("JSON parsing error: " + Log.getStackTraceString(e));
            }
        }

        // A failure is the sentinel text, a null parse result or code 70000; anything else resets
        // the run to zero.
        if (Intrinsics.areEqual(result, "request exception") || response == null || response.getCode() == 70000) {
            recordFailure();
        } else {
            synchronized (CircuitBreaker.class) {
                failureCount = 0;
            }
        }

        return result;
    }
}
