package com.evtanix.plat.kaihu.activity.checker;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 表单字段校验：不通过时提示原因并返回 false。
 */
public abstract class FieldChecker {
    protected final Context context;

    protected FieldChecker(Context context) {
        this.context = context;
    }

    /**
     * Shows the reason and returns false, so callers can write {@code return fail(...)}.
     */
    protected boolean fail(int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
        return false;
    }

    protected static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim());
    }
}
