/*
 * Abstract base for the report parameters: each carries an integer code chosen by its creator, a
 * kind number fixed by the subclass and a blocking flag that defaults to false.
 */
package com.zenvivo.hxcbas.param;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 上报数据对象的抽象基类
 */
public abstract class BaseParam {
    public static final Companion Companion = new Companion(null);
    private int code;

    public BaseParam(int code) {
        this.code = code;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public final int getCode() {
        return code;
    }

    /**
     * Reads the clock on every call, so the value is the moment it is asked for, not when the
     * object was created.
     */
    public final long getTimestamp() {
        return System.currentTimeMillis();
    }

    public abstract int getKind();

    public boolean isBlocking() {
        return false;
    }

}
