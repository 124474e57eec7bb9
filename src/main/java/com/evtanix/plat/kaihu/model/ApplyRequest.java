package com.evtanix.plat.kaihu.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Conditions a query about the application is narrowed by (e.g. the branches of a province); sent
 * as "key=value&..." text.
 */
public class ApplyRequest {
    private final Map<String, String> params = new LinkedHashMap<>();

    public ApplyRequest put(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
