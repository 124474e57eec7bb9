/*
 * Holds the code, message and result text of a hot-word setting for HotWordListener callbacks;
 * only toString reads them back.
 */
package com.zenvivo.recognize.library.h;

/**
 * 设置热词的结果
 * {@link com.zenvivo.recognize.library.HotWordListener}
 */
public class HotWordResult {
    /**
     * 错误码
     */
    private int code;

    private String msg;

    private String result;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.msg = message;
    }

    /**
     * A null result leaves the earlier text unchanged; any other object is stored as its toString.
     */
    public void setResult(Object result) {
        if (result != null) {
            this.result = result.toString();
        }
    }

    @Override
    public String toString() {
        return "HotWordResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
