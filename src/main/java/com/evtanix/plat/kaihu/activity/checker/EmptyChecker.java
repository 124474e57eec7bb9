/*
 * Passes any value holding a non-space character; a blank or whitespace-only value shows the
 * message given at construction and fails.
 */
package com.evtanix.plat.kaihu.activity.checker;

import android.content.Context;

/**
 * 非空校验，为空时提示给定的文字。
 */
public class EmptyChecker extends FieldChecker {
    private final int messageRes;

    public EmptyChecker(Context context, int messageRes) {
        super(context);
        this.messageRes = messageRes;
    }

    public boolean check(String value) {
        return !isEmpty(value) || fail(messageRes);
    }
}
