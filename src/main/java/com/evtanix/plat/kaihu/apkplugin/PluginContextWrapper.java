/*
 * Wraps a host context so code running against a DLPluginPackage sees that package's assets and
 * resources, a theme built once in the constructor, and a lazily created inflater bound to this
 * wrapper; other calls go to the base context. Activity starts are handed to IntentUtil with the
 * base context, and plain startActivity uses -1 as the request code.
 */
package com.evtanix.plat.kaihu.apkplugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.evtanix.plat.kaihu.util.IntentUtil;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.lang.reflect.Method;

public class PluginContextWrapper extends ContextWrapper {

    DLPluginPackage pluginPackage;

    private LayoutInflater inflater;
    private Resources.Theme theme;

    public PluginContextWrapper(Context base, DLPluginPackage pluginPackage) {
        super(base);
        this.pluginPackage = pluginPackage;
        // The theme comes from the plugin's Resources so its attribute lookups resolve against the
        // plugin's resource table, then it is seeded with the base context's theme attributes.
        theme = pluginPackage.resources.newTheme();
        theme.setTo(base.getTheme());
        //按 targetSdkVersion 叠加系统默认主题
        try {
            int targetSdkVersion = base.getApplicationInfo().targetSdkVersion;
            // The hidden static Resources.selectDefaultTheme is called by reflection with 0 and
            // the targetSdkVersion, and its style is applied with force true. On any failure the
            // trace is printed and the theme keeps only the copied base attributes.
            Method selectDefaultThemeMethod = Resources.class.getDeclaredMethod("selectDefaultTheme", int.class, int.class);
            selectDefaultThemeMethod.setAccessible(true);
            int defaultTheme = (int) selectDefaultThemeMethod.invoke(null, 0, targetSdkVersion);
            theme.applyStyle(defaultTheme, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPluginActivity(Intent intent) {
        startPluginActivityWithCode(intent, -1);
    }


    @Override
    public Context getApplicationContext() {
        if (pluginPackage != null) {
            // Returning this keeps callers that ask for the application context on the plugin
            // resources rather than the host's.
            return this;
        } else {
            return super.getApplicationContext();
        }
    }

    @Override
    public AssetManager getAssets() {
        if (pluginPackage != null) {
            return pluginPackage.assetManager;
        } else {
            return super.getAssets();
        }
    }

    @Override
    public Resources getResources() {
        if (pluginPackage != null) {
            return pluginPackage.resources;
        } else {
            return super.getResources();
        }
    }

    @Override
    public Object getSystemService(String name) {
        if (pluginPackage != null) {
            if (LAYOUT_INFLATER_SERVICE.equals(name)) {
                // Cloned once from the base context's inflater into this wrapper and cached, so
                // inflated views take their resources and theme from the plugin.
                if (inflater == null) {
                    LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
                    inflater = layoutInflater.cloneInContext(this);
                }
                return inflater;
            } else {
                return super.getSystemService(name);
            }
        } else {
            return super.getSystemService(name);
        }
    }

    @Override
    public Resources.Theme getTheme() {
        if (pluginPackage != null) {
            return theme;
        }
        return super.getTheme();
    }

    @Override
    public void startActivity(Intent intent) {
        if (pluginPackage != null) {
            startPluginActivity(intent);
        } else {
            super.startActivity(intent);
        }
    }

    public void startPluginActivityWithCode(Intent intent, int requestCode) {
        IntentUtil.startIntentForResult(getBaseContext(), intent, requestCode);
    }

}
