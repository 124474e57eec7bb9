/*
 * Gson type token used to parse only the common BaseResponse envelope of a reply.
 */
package com.zenvivo.hxcbas.upload;

import com.google.gson.reflect.TypeToken;
import com.zenvivo.hxcbas.net.model.resp.BaseResponse;

public final class ConfigResultToken extends TypeToken<BaseResponse> {
}
