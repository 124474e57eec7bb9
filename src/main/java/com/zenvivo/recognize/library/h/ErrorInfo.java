package com.zenvivo.recognize.library.h;

/**
 * 错误信息<p/>
 * sdk内部使用，用来记录 error信息的工具类
 */
public class ErrorInfo {
    /** 错误码*/
    private int code;
    /**
     * Null until setMessage is called; SdkInitializer logs this value for messages with what 0.
     */
    private String message;

    /**
     * 获取 error code
     */
    public int getCode() {
        return code;
    }

    /**
     * 设置 error code
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 设置 error message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 获取 error消息内容
     */
    public String getMessage() {
        return message;
    }

}
