/*
 * Kind-0 parameter that overrides isBlocking to return true and otherwise carries only its code.
 */
package com.zenvivo.hxcbas.param;

/**
 * 类型为 0 的阻塞参数
 */
public final class ResetParam extends BaseParam {
    public ResetParam(int code) {
        super(code);
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
