package com.zenvivo.hxcbas.upload;

import com.google.gson.reflect.TypeToken;
import com.zenvivo.hxcbas.net.model.resp.BaseResponse;

/**
 * 获取 Token 返回体类型
 */
public final class TokenResponseType extends TypeToken<BaseResponse> {
}
