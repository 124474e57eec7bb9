package com.evtanix.plat.kaihu.util;

import android.content.Context;

/**
 * The toast calls under the names the views and the sdk use; all go to ToastUtil's single shared
 * toast.
 */
public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        ToastUtil.showText(context, text);
    }

    public static void show(Context context, int resId) {
        ToastUtil.showToast(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        ToastUtil.showText(context, text);
    }

    public static void showToast(Context context, CharSequence text) {
        ToastUtil.showText(context, text);
    }

    public static void showRes(Context context, int resId) {
        ToastUtil.showToast(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        ToastUtil.showToast(context, resId);
    }
}
