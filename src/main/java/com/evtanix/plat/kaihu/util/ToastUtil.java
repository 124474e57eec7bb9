/*
 * Shows short toasts through one static Toast, cancelling the previous one so messages replace
 * rather than queue.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    /**
     * 显示内容
     */
    public static void showToast(Context context, int textId) {
        // A null context gives null text, which showText then ignores.
        CharSequence txt = context != null ? context.getString(textId) : null;
        showText(context, txt);
    }

    public static void showText(Context context, CharSequence text) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the static toast from holding a reference to an activity.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        try {
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
