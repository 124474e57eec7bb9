/*
 * Wraps one shared default Gson instance and serializes objects through it. An I/O failure during
 * serialization becomes a null result plus an error report.
 */
package com.zenvivo.hxcbas.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.zenvivo.hxcbas.log.Logger;
import com.zenvivo.hxcbas.param.ErrorParam;
import com.zenvivo.hxcbas.processor.CbasProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonUtils {
    @NotNull
    private static final Gson gson;
    public static final JsonUtils INSTANCE;

    @NotNull
    public final Gson getGson() {
        return gson;
    }

    @Nullable
    public final synchronized String toJson(@NotNull Object obj, @Nullable CbasProcessor cbasProcessor) {
        try {
            return gson.toJson(obj);
        } catch (JsonIOException e2) {
            // When a processor is given, the full stack trace is sent to it as an ErrorParam
            // tagged with its config id before logging. Only JsonIOException is caught, so other
            // runtime failures from Gson reach the caller.
            if (cbasProcessor != null) {
                String str = Log.getStackTraceString(e2);
                int configId = cbasProcessor.getConfigId();
                cbasProcessor.process(new ErrorParam(str, configId));
            }
            Logger.error("Json serialization error: " + Log.getStackTraceString(e2));
            return null;
        }
    }

    private JsonUtils() {
    }

    static {
        INSTANCE = new JsonUtils();
        gson = new GsonBuilder().create();
    }
}
