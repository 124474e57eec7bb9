package com.zenvivo.hxcbas.upload;

import com.google.gson.reflect.TypeToken;
import com.zenvivo.hxcbas.net.model.resp.BaseResponse;

/**
 * TrackInfo 返回体类型
 */
public final class TrackInfoResponseType extends TypeToken<BaseResponse> {
}
