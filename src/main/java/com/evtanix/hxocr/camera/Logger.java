/*
 * Puts a static on/off switch in front of android.util.Log: info, debug and error write under the
 * tag HX-OCR only after setEnabled(true), since the flag starts false. The flag is one plain
 * static shared by every caller.
 */
package com.evtanix.hxocr.camera;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * 日志打印工具
 * </p>
 */
public final class Logger {

    public static final Logger instance = new Logger();

    private static boolean enabled;

    /**
     * 设置是否打印日志
     *
     * @param enabled 是否打印
     */
    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * HX-OCR的info类型日志打印
     *
     * @param msg 要打印的信息内容
     */
    public static void info(@NotNull String msg) {
        // The null check runs before the enabled test, so a null message throws even while logging
        // is off.
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        if (!enabled) {
            return;
        }
        Log.i("HX-OCR", msg);
    }

    /**
     * HX-OCR的debug类型日志打印
     *
     * @param msg 要打印的信息内容
     */
    public static void debug(@NotNull String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        if (!enabled) {
            return;
        }
        Log.d("HX-OCR", msg);
    }

    /**
     * HX-OCR的error类型日志打印
     *
     * @param msg 要打印的信息内容
     */
    public static void error(@NotNull String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        if (!enabled) {
            return;
        }
        Log.e("HX-OCR", msg);
    }

    private Logger() {
    }
}
