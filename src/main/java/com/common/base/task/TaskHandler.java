package com.common.base.task;

import android.content.Context;

import com.base.task.callback.ContextTaskCallback;

/**
 * The screen-bound task handler under the TaskHandler name: errors that are Strings are shown.
 */
public class TaskHandler extends ContextTaskCallback {

    public TaskHandler(Context context) {
        super(context);
    }
}
