package com.base.core.task;

import android.content.Context;

import com.common.base.task.TaskHandler;

/**
 * TaskHandler under the name its callers use.
 */
public class HandlerImpl extends TaskHandler {

    public HandlerImpl(Context context) {
        super(context);
    }
}
