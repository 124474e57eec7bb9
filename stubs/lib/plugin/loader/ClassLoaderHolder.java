/*
 * Stand-in for the plug-in host's loader holder (dynamic-load host, not served): keeps the class
 * loader that plug-in intents unmarshal their extras with.
 */
package lib.plugin.loader;

public class ClassLoaderHolder {
    public static ClassLoader classLoader;
}
