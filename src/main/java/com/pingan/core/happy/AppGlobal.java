/*
 * Holds process-wide state in one lazily created instance: the application context, a Handler made
 * when that context is set, a cached map of server module versions, and a base URL read once from
 * PAConfig. The cache, temp and webroot paths all hang off the app's private files directory, so
 * setApplicationContext must run before any of them is asked for. The first-launch flag is kept in
 * the config table reached through FinanceDBController.
 */
package com.pingan.core.happy;

import android.content.Context;
import android.os.Handler;

import com.pingan.core.happy.db.FinanceDBController;
import com.pingan.core.happy.entity.ModuleInfo;

import java.util.HashMap;

public class AppGlobal {

    private static AppGlobal sInstance;
    private Context applicationContext;
    private HashMap<String, ModuleInfo> serverModulesVersion;

    private String baseUrl;

    private Handler handler;
    /**
     * Creates the instance on first use, rechecking inside the class lock so that two threads
     * racing past the outer null test still end up with one object.
     */
    public static AppGlobal getInstance() {
        if (sInstance == null) {
            synchronized (AppGlobal.class) {
                if (sInstance == null) {
                    sInstance = new AppGlobal();
                }
            }
        }
        return sInstance;
    }

    public void cacheServerModulesVersion(HashMap<String, ModuleInfo> serverModulesVersion) {
        this.serverModulesVersion = serverModulesVersion;
    }
    /**
     * Joins base URL and path with no separator, e.g. base "x/" and path "y" give "x/y", so the
     * caller supplies any slash.
     */
    public String getApiUrl(String path) {
        return getBaseUrl() + path;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getBaseUrl() {
        // Cached after the first non-null read; a missing "url_baseUrl" key leaves it null and the
        // config is read again on every call.
        if(baseUrl == null)
            baseUrl = PAConfig.getConfig("url_baseUrl");
        return baseUrl;
    }

    public String getCachePath() {
        // Needs the context set by setApplicationContext; before that this dereferences null.
        return applicationContext.getFilesDir().getAbsolutePath() + "/cache_dir";
    }

    public String getCacheTempPath() {
        return getCachePath() + "/temp";
    }

    public Handler getHandler() {
        return handler;
    }

    public HashMap<String, ModuleInfo> getServerModulesVersion() {
        return serverModulesVersion;
    }
    public String getWebroot() {
        return getCachePath() + "/webroot";
    }

    /**
     * Only the string "true" written by setLaunched counts as launched; a missing row or any other
     * value parses to false, giving true here.
     */
    public boolean isFirstLaunch() {
        final String hasLaunched = FinanceDBController.getInstance().getFinanceConfigDao().getConfig("first_launch");
        return !Boolean.parseBoolean(hasLaunched);
    }
    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
        // A Handler built with no Looper argument binds to the calling thread's Looper, so this
        // must be called on a thread that has one, such as the main thread.
        handler = new Handler();
    }

    public void setLaunched() {
        FinanceDBController.getInstance().getFinanceConfigDao().updateConfig("first_launch", "true");
    }
}
