/*
 * Stand-in for the third-party login/share SDK's internal cache (vendor code, not served): holds
 * what that SDK caches between calls; release() drops it when the app exits.
 */
package sdk.thirdparty.core.common.internal.cache;

import java.util.HashMap;
import java.util.Map;

public final class ThirdPartyCache {
    private static final Map<String, Object> cache = new HashMap<>();

    private ThirdPartyCache() {
    }

    public static synchronized void release() {
        cache.clear();
    }
}
