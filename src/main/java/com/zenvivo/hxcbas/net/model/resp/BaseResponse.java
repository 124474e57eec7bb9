/*
 * Holds a server reply's numeric code and message; isSuccess treats code zero as success and any
 * other code as failure.
 */
package com.zenvivo.hxcbas.net.model.resp;

import org.jetbrains.annotations.NotNull;

public class BaseResponse {

    private int code;

    @NotNull
    private String message = "";

    public final int getCode() {
        return code;
    }

    public final boolean isSuccess() {
        return code == 0;
    }

    public final void setCode(int code) {
        this.code = code;
    }
}
