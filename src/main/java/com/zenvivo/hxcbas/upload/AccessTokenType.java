package com.zenvivo.hxcbas.upload;

import com.google.gson.reflect.TypeToken;
import com.zenvivo.hxcbas.net.model.resp.AccessTokenRespModel;

/**
 * 获取 Token 返回体类型
 */
public final class AccessTokenType extends TypeToken<AccessTokenRespModel> {
}
