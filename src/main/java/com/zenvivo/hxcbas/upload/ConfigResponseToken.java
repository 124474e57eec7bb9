/*
 * Gson type token that lets fromJson turn a reply into a ResultResponse, including its data
 * payload.
 */
package com.zenvivo.hxcbas.upload;

import com.google.gson.reflect.TypeToken;
import com.zenvivo.hxcbas.net.model.resp.ResultResponse;

public final class ConfigResponseToken extends TypeToken<ResultResponse> {
}
