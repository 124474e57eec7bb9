package com.evtanix.plat.kaihu.util;

import androidx.annotation.NonNull;

/**
 * Background work of the upgrade and phone pages, on ThreadPoolUtils' shared pool.
 */
public class TaskExecutor {

    public static void execute(@NonNull Runnable command) {
        ThreadPoolUtils.execute(command);
    }
}
