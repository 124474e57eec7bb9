/*
 * Kind-3 parameter holding a page name and a parameter map, which RequestFactory passes into a
 * DawnInfoDetail. Its only constructor is protected and fixes the code at 0.
 */
package com.zenvivo.hxcbas.param;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 以页面和参数表上报的数据包
 */
public final class RawParam extends BaseParam {
    @NotNull
    private String page;
    @NotNull
    private Map<String, Object> params;

    @NotNull
    public final String getPage() {
        return this.page;
    }

    @NotNull
    public final Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    public int getKind() {
        return 3;
    }

    protected RawParam() {
        super(0);
    }

}
