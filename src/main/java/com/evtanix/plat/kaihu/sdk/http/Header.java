package com.evtanix.plat.kaihu.sdk.http;

import java.io.Serializable;

/**
 * http请求的请求头，返回头
 *
 */
public  class Header implements Serializable {

    /**
     * Both fields may be null; nothing checks them.
     */
    private String name;
    private String value;

    /**
     * 构造函数
     *
     * @param name  名称
     * @param value 值
     */

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * 获取名称
     *
     * @return String
     */

    public String getName() {
        return name;
    }

    /**
     * 获取值
     *
     * @return String
     */

    public String getValue() {
        return value;
    }

    /**
     * 重写toString方法
     *
     * @return String
     */
    @Override
    public String toString() {
        // Rendered as "name=value"; a null part prints as "null".
        return name + "=" + value;
    }
}
