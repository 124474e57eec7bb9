package com.net.core.task;

import android.content.Context;

import com.network.engine.task.ContextTaskListener;

/**
 * ContextTaskListener under the name VideoPlayActi uses.
 */
public class BaseTaskListener extends ContextTaskListener {

    public BaseTaskListener(Context context) {
        super(context);
    }
}
