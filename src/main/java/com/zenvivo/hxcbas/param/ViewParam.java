/*
 * Kind-1 parameter that overrides isBlocking to return true and otherwise carries only its code.
 */
package com.zenvivo.hxcbas.param;

/**
 * 类型为 1 的阻塞参数
 */
public final class ViewParam extends BaseParam {
    public ViewParam(int code) {
        super(code);
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
