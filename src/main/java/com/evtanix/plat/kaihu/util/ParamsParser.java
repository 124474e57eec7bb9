package com.evtanix.plat.kaihu.util;

import java.util.Map;

/**
 * "k=v&k=v" settings (upgrade info, push payloads, component params) read into a map; the reading
 * is HttpUtils.parseParams.
 */
public class ParamsParser {

    public static Map<String, String> parse(String text) {
        return HttpUtils.parseParams(text);
    }

    public static Map<String, String> parseParams(String text) {
        return HttpUtils.parseParams(text);
    }
}
