/*
 * Stand-in for the dynamic-load framework's plug-in intent (not served): an Intent that names the
 * plug-in package and the activity class to start in it.
 */
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    private String mPluginPackage;
    private String mPluginClass;

    public DLIntent() {
    }

    public DLIntent(String pluginPackage, String pluginClass) {
        mPluginPackage = pluginPackage;
        mPluginClass = pluginClass;
    }

    public DLIntent(String pluginPackage, Class<?> clazz) {
        this(pluginPackage, clazz.getName());
    }

    public String getPluginPackage() {
        return mPluginPackage;
    }

    public void setPluginPackage(String pluginPackage) {
        mPluginPackage = pluginPackage;
    }

    public String getPluginClass() {
        return mPluginClass;
    }

    public void setPluginClass(String pluginClass) {
        mPluginClass = pluginClass;
    }

    public void setPluginClass(Class<?> clazz) {
        setPluginClass(clazz.getName());
    }
}
