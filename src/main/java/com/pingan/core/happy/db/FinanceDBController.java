/*
 * Gives the library one shared store in two parts: string configuration values in a private
 * preferences file, and lookup of module folders under the webroot. getInstance creates the single
 * controller lazily under a lock. Both DAOs read AppGlobal on every call, so AppGlobal's context
 * and webroot must be set before either DAO is used.
 */
package com.pingan.core.happy.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.pingan.core.happy.AppGlobal;
import com.pingan.core.happy.entity.ModuleInfo;

import java.io.File;

/**
 * The library's store: configuration values (kept in the app's preferences) and the modules
 * unpacked under the webroot.
 */
public class FinanceDBController {

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static FinanceDBController sInstance;
    private final FinanceConfigDao configDao = new FinanceConfigDao();
    private final ModuleDao moduleDao = new ModuleDao();

    public static synchronized FinanceDBController getInstance() {
        if (sInstance == null) {
            sInstance = new FinanceDBController();
        }
        return sInstance;
    }

    public FinanceConfigDao getFinanceConfigDao() {
        return configDao;
    }

    public ModuleDao getModuleDao() {
        return moduleDao;
    }

    public static class FinanceConfigDao {
        private SharedPreferences prefs() {
            Context context = AppGlobal.getInstance().getApplicationContext();
            return context.getSharedPreferences("pa_finance_config", Context.MODE_PRIVATE);
        }

        public String getConfig(String key) {
            // Answers null for a key that was never stored.
            return prefs().getString(key, null);
        }

        public void updateConfig(String key, String value) {
            // commit writes synchronously, so the calling thread blocks until the preferences file
            // is written.
            prefs().edit().putString(key, value).commit();
        }
    }

    public static class ModuleDao {
        /** The module of this id if its folder exists under the webroot, else null. */
        public ModuleInfo getModule(String moduleId) {
            if (moduleId == null) {
                return null;
            }
            File dir = new File(AppGlobal.getInstance().getWebroot(), moduleId);
            // A null id, a missing path or a plain file of that name all give null.
            return dir.isDirectory() ? new ModuleInfo(moduleId, dir.getAbsolutePath()) : null;
        }
    }
}
