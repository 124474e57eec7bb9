/*
 * Shuts down the held static executor, if there is one, and clears the reference.
 */
package com.evtanix.plat.kaihu.sdk.util;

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
