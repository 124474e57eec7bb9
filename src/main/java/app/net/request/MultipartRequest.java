/*
 * Describes a form upload of one file plus text fields. OkHttpStack turns it into a
 * multipart/form-data POST, with the params as text parts and the file as one part. setFile or
 * attachFile must run before sending, because the file path is used to open the file. The
 * constructor raises the timeout to 120000 ms, which configureClient applies to connect, read and
 * write.
 */
package app.net.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MultipartRequest extends HeaderRequest {
    private String fieldName;
    private String fileName;
    private String filePath;
    private String mimeType;
    /**
     * A repeated key keeps its last value, and HashMap leaves part order unspecified.
     */
    private Map<String, String> params;

    public MultipartRequest(String url) {
        super(url);
        setTimeout(120000);
        params = new HashMap<>();
    }

    /**
     * A null or empty map adds nothing, and addParam drops entries with an empty key or value.
     */
    public void addParams(Map<String, String> nameValuePairs) {
        if (nameValuePairs != null && nameValuePairs.size() != 0) {
            for (String name : nameValuePairs.keySet()) {
                addParam(name, nameValuePairs.get(name));
            }
        }
    }

    public void addParam(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            this.params.put(key, value);
        }
    }

    /**
     * The second argument is the file path; the file name and MIME type fall back as in setFile.
     */
    public void attachFile(String key, String value) {
        setFile(key, value, null, null);
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getUrl());
        if (this.params != null) {
            for (String str : this.params.keySet()) {
                if (!TextUtils.isEmpty(this.params.get(str))) {
                    builder.append("&");
                    builder.append(str);
                    builder.append("=");
                    builder.append(this.params.get(str));
                }
            }
        }
        if (!TextUtils.isEmpty(this.fieldName)) {
            builder.append("&");
            builder.append(this.fieldName);
            builder.append("=");
            builder.append(this.filePath);
        }
        return builder.toString();
    }

    public void setFile(String fieldName, String filePath, String fileName, String mimeType) {
        this.fieldName = fieldName;
        this.filePath = filePath;
        // Falls back to the text after the last slash, e.g. "/sdcard/a/b.jpg" gives "b.jpg". A
        // path with no slash is used whole, since lastIndexOf gives -1. A null path with no file
        // name throws NullPointerException.
        this.fileName = TextUtils.isEmpty(fileName) ? filePath.substring(filePath.lastIndexOf("/") + 1) : fileName;
        this.mimeType = TextUtils.isEmpty(mimeType) ? "application/octet-stream" : mimeType;
    }
}
