/*
 * Wraps one shared Gson instance in calls that do not throw: failures are logged and become an
 * empty list or an empty string.
 */
package com.evtanix.permission.requester.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GsonUtil {
    private static final Gson gson = new Gson();

    @NonNull
    public static <T> List<T> fromJsonToList(@NonNull String json, @NonNull Class<T> target) {
        try {
            if (!TextUtils.isEmpty(json)) {
                // The JSON is parsed into raw elements first and then each element into target.
                // This gives Gson the concrete Class, which a generic List<T> type would lose at
                // runtime.
                Type type = new TypeToken<List<JsonElement>>() {
                }.getType();
                List<JsonElement> elements = gson.fromJson(json, type);
                List<T> list = new ArrayList<>();
                for (JsonElement element : elements) {
                    list.add(gson.fromJson(element, target));
                }
                return list;
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            Log.e("GsonUtil", "fromJsonToList: ", e);
            // Malformed JSON, or JSON that is not an array, ends up here and yields an empty list.
            return new ArrayList<>();
        }
    }

    @NonNull
    public static String toJson(Object src) {
        try {
            return gson.toJson(src);
        } catch (Exception e) {
            Log.e("GsonUtil", "toJson: ", e);
            return "";
        }
    }
}
