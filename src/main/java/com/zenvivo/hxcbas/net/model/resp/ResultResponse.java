package com.zenvivo.hxcbas.net.model.resp;

import org.jetbrains.annotations.Nullable;

public final class ResultResponse extends BaseResponse {

    @Nullable
    private Payload data;

    /**
     * May be null; callers must check before reading the payload.
     */
    @Nullable
    public final Payload getData() {
        return data;
    }

    public static final class Payload {
    }
}
