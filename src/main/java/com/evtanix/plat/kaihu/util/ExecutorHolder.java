/*
 * Holds a static executor and lets callers shut it down and clear the reference.
 */
package com.evtanix.plat.kaihu.util;

import java.util.concurrent.ExecutorService;

public class ExecutorHolder {

    private static ExecutorService executor;

    public static void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
