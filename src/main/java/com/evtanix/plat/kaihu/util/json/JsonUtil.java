/*
 * Holds one shared Gson, built once in a static initializer, that routes every String value
 * through StringAdapter for both fromJson and toJson.
 */
package com.evtanix.plat.kaihu.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtil {

    private static final Gson gson;

    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(String.class, new StringAdapter());
        return builder.create();
    }


    static {
        gson = createGson();
    }

    /**
     * Gson decides the target type from typeOfT, so generic types such as lists keep their element
     * type.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

}
