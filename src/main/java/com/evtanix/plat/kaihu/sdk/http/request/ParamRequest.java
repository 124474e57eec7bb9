/*
 * A request that carries ordered, query-style parameters plus an optional extra key/value pair. A
 * parameter is stored only when both its name and its value are non-empty, and parameters keep
 * their insertion order. toString appends each one after the URL with '&' and no encoding. The
 * constructor is protected and passes a null URL.
 */
package com.evtanix.plat.kaihu.sdk.http.request;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamRequest extends HeaderRequest {
    private String paramTitle;
    private String paramNote;
    private String extraKey;
    private String extraValue;

    private Map<String, String> params;

    public Map<String, String> getParams() {
        return this.params;
    }

    @Override
    public String toString() {
        // Every pair gets a leading '&', the first one included, and values are appended raw. With
        // URL "u" and params a=1 then b=2, the result is "u&a=1&b=2".
        StringBuilder sb = new StringBuilder();
        String url = getUrl();
        sb.append(url);
        if (this.params != null) {
            for (String key : this.params.keySet()) {
                if (!TextUtils.isEmpty(this.params.get(key))) {
                    sb.append("&");
                    sb.append(key);
                    sb.append("=");
                    sb.append(this.params.get(key));
                }
            }
        }
        // The extra pair is added whenever its key is non-empty, even when its value is null or
        // empty.
        if (!TextUtils.isEmpty(this.extraKey)) {
            sb.append("&");
            sb.append(this.extraKey);
            sb.append("=");
            sb.append(this.extraValue);
        }
        return sb.toString();
    }

    public void addParam(String name, String value) {
        // A null or empty name or value is dropped silently. A repeated name overwrites the
        // earlier value but keeps its original position in the LinkedHashMap.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            // The map is created lazily, so getParams returns null until the first parameter is
            // accepted.
            if (this.params == null) {
                this.params = new LinkedHashMap<>();
            }
            this.params.put(name, value);
        }
    }

    public void addParams(Map<String, String> params) {
        // Each entry goes through addParam, so the same empty-value filtering applies.
        if (params != null && params.size() != 0) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                addParam(key, value);
            }
        }
    }

    public String getExtraKey() {
        return this.extraKey;
    }

    public String getParamTitle() {
        return this.paramTitle;
    }

    public String getExtraValue() {
        return this.extraValue;
    }

    public String getParamNote() {
        return this.paramNote;
    }

    protected ParamRequest() {
        super(null);
    }
}
