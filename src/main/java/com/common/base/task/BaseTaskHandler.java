package com.common.base.task;

import android.content.Context;

/**
 * TaskHandler under the name its callers use.
 */
public class BaseTaskHandler extends TaskHandler {

    public BaseTaskHandler(Context context) {
        super(context);
    }
}
