package com.netlib.task.callback;

import android.content.Context;

import com.base.task.callback.ContextTaskCallback;

/**
 * ContextTaskCallback under the name IdentityConfirmActi uses.
 */
public class UiTaskCallback extends ContextTaskCallback {

    public UiTaskCallback(Context context) {
        super(context);
    }
}
