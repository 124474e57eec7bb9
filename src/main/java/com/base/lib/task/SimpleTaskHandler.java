package com.base.lib.task;

import android.content.Context;

import com.common.base.task.TaskHandler;

/**
 * TaskHandler under the name its callers use.
 */
public class SimpleTaskHandler extends TaskHandler {

    public SimpleTaskHandler(Context context) {
        super(context);
    }
}
