/*
 * Holds a single public constant, the version string, for other code to read.
 */
package cn.com.ralvilix.chinastockopenaccount;

public class Configuration {
    /**
     * 版本号
     */
    public static final String VERSION = "4.0.0";
}
