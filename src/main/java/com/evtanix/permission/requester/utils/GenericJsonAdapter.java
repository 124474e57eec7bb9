package com.evtanix.permission.requester.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.evtanix.permission.requester.text.StringResText;
import com.evtanix.permission.requester.text.StringText;

import java.lang.reflect.Type;

/**
 * Hands both directions back to the Gson context. Reads take the subclass from the stored fields:
 * "textRes" marks a StringResText, anything else a StringText.
 */
public class GenericJsonAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {
    @Override
    public T deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        return jsonDeserializationContext.deserialize(jsonElement,
                jsonElement.getAsJsonObject().has("textRes") ? StringResText.class : StringText.class);
    }

    @Override
    public JsonElement serialize(T t, Type type, JsonSerializationContext jsonSerializationContext) {
        // Without a type argument, the context serializes t by its runtime class, so subclass
        // fields such as text or textRes are written.
        return jsonSerializationContext.serialize(t);
    }
}
