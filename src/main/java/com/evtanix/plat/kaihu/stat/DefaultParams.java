/*
 * A LinkedHashMap preloaded with the request parameter keys mapped to null, so every request map
 * starts with the same keys in the same order; later puts replace values without moving keys.
 */
package com.evtanix.plat.kaihu.stat;

import java.util.LinkedHashMap;

public class DefaultParams extends LinkedHashMap<String, String> {
    public DefaultParams() {
        initDefaults();
    }

    private void initDefaults() {
        put("action", null);
        put("app_version", null);
        put("platform", null);
        put("deviceid", null);
        put("ths_userid", null);
        put("ths_username", null);
        put("sys_version", null);
        put("channel", null);
        put("screen_widhei", null);
        put("network", null);
        put("sc_version", null);
        put("sdk_version", null);
    }
}
