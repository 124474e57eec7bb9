/*
 * Stand-in for the host app's plug-in bundle manager (host bundle). Outside the host there are no
 * bundles: init() records the application and no service instance is registered unless a host
 * (a test) puts one in, so peekServiceInstance() answers null and callers take their no-host path.
 */
package com.evtanix.bull;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class BullBundleManager {
    private static final BullBundleManager INSTANCE = new BullBundleManager();

    private final Map<Integer, Object> services = new HashMap<>();
    private Context context;

    private BullBundleManager() {
    }

    public static BullBundleManager getInstance() {
        return INSTANCE;
    }

    public static BullBundleManager getInstance(Context context) {
        if (INSTANCE.context == null && context != null) {
            INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return INSTANCE;
    }

    public void init(Context context) {
        getInstance(context);
    }

    public Object peekServiceInstance(int type) {
        return services.get(type);
    }

    /** The host registers a service instance of a type here (null takes it away again). */
    public void putServiceInstance(int type, Object instance) {
        if (instance == null) {
            services.remove(type);
        } else {
            services.put(type, instance);
        }
    }
}
