/*
 * Shuts down the shared static executor if one is held and clears the field, so a repeated call
 * does nothing.
 */
package com.evtanix.plat.kaihu.util;

import java.util.concurrent.ExecutorService;

public class ExecutorUtils {
    private static ExecutorService executor;

    public static void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
