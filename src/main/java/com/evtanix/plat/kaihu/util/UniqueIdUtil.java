package com.evtanix.plat.kaihu.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for notifications and PendingIntent request codes: a new one on every call in this process.
 */
public class UniqueIdUtil {
    private static final AtomicInteger NEXT_ID = new AtomicInteger((int) (System.currentTimeMillis() & 0xffff) << 8);

    public static int nextId() {
        return NEXT_ID.incrementAndGet() & Integer.MAX_VALUE;
    }
}
