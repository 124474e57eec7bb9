/*
 * Parameter of kind 2 that carries only its code and is not blocking.
 */
package com.zenvivo.hxcbas.param;

/**
 * 类型为 2 的参数
 */
public final class CloseParam extends BaseParam {
    public CloseParam(int code) {
        super(code);
    }

    @Override
    public int getKind() {
        return 2;
    }
}
