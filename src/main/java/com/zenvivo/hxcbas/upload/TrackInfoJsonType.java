package com.zenvivo.hxcbas.upload;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * TrackInfo 中单条事件 JsonObject 类型
 */
public final class TrackInfoJsonType extends TypeToken<JsonObject> {
}
