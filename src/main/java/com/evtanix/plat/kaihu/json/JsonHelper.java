/*
 * Wraps a single static Gson, built once in the static initializer with a custom String adapter,
 * for typed JSON parsing.
 */
package com.evtanix.plat.kaihu.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtanix.plat.kaihu.util.json.StringAdapter;

import java.lang.reflect.Type;

/**
 * One static Gson, which is thread-safe. Every String value is read through StringAdapter.
 */
public class JsonHelper {
    private static final Gson gson;

    static {
        gson = createGson();
    }

    private static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(String.class, new StringAdapter());
        return gsonBuilder.create();
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        // Gson returns null for a null json string; parse errors propagate to the caller.
        return gson.fromJson(json, typeOfT);
    }

}
