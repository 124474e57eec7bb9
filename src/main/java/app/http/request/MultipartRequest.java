/*
 * Multipart form request made of string params and one file part, which the executor turns into a
 * form body.
 */
package app.http.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MultipartRequest extends HttpRequest {

    /**
     * A HashMap, so params come out in no fixed order, both in the body and in toString().
     */
    private Map<String, String> params = new HashMap<>();
    private String filePath;
    private String fileName;
    private String fieldName;
    private String contentType;

    /**
     * Starts with a null URL.
     */
    protected MultipartRequest() {
        super(null);
    }

    //return params
    public Map<String, String> getParams() {
        return params;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Gives text such as url&k=v&field=path: every part, the first included, is prefixed with "&".
     * Params with empty values are skipped, and the file part appears only when fieldName is
     * non-empty.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getUrl());

        Map<String, String> bodyParams = params;
        if (bodyParams != null) {
            for (String key : bodyParams.keySet()) {
                String value = bodyParams.get(key);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                builder.append("&");
                builder.append(key);
                builder.append("=");
                builder.append(bodyParams.get(key));
            }
        }
        if (!TextUtils.isEmpty(fieldName)) {
            builder.append("&");
            builder.append(fieldName);
            builder.append("=");
            builder.append(filePath);
        }
        return builder.toString();
    }

    /**
     * Goes through addParam(), so the same filtering applies to each entry.
     */
    public void addParams(Map<String,String> paramMap) {
        if (paramMap == null || paramMap.size() == 0) {
            return;
        }
        for (String key : paramMap.keySet()) {
            this.addParam(key, paramMap.get(key));
        }
    }

    /**
     * Pairs with an empty key or value are dropped silently, and a repeated key overwrites the
     * earlier value.
     */
    public void addParam(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        params.put(key, value);
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
