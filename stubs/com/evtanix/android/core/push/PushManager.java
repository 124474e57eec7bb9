package com.evtanix.android.core.push;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the push core (the push core and its server are not available). It keeps, on this
 * device, the apps bound (app id, package) and their tags; there is no connection, so no message
 * comes from a server. getInstance is null until init.
 */
public class PushManager {
    private static PushManager instance;

    private final Registry registry = new Registry();
    private final Connection connection = new Connection();

    private PushManager() {
    }

    public static synchronized PushManager init(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public static synchronized PushManager getInstance() {
        return instance;
    }

    public Registry getRegistry() {
        return registry;
    }

    public Connection getConnection() {
        return connection;
    }

    public void bindApp(Intent intent) {
        registry.bind(IntentExtras.getAppId(intent), intent.getPackage());
    }

    public void unbindApp(Intent intent) {
        registry.unbind(IntentExtras.getAppId(intent));
    }

    public void addTags(Intent intent) {
        registry.tags(IntentExtras.getAppId(intent)).addAll(tagsOf(intent));
    }

    public void deleteTags(Intent intent) {
        registry.tags(IntentExtras.getAppId(intent)).removeAll(tagsOf(intent));
    }

    public void sendHeartbeat() {
    }

    private static Set<String> tagsOf(Intent intent) {
        Set<String> tags = new HashSet<>();
        String list = intent.getStringExtra("tags");
        if (list != null) {
            for (String t : list.split(",")) {
                if (!t.trim().isEmpty()) {
                    tags.add(t.trim());
                }
            }
        }
        return tags;
    }

    /** The apps bound on this device. */
    public static class Registry {
        private final Map<String, String> apps = new HashMap<>();
        private final Map<String, Set<String>> tags = new HashMap<>();

        synchronized void bind(String appId, String packageName) {
            if (appId != null) {
                apps.put(appId, packageName);
            }
        }

        synchronized void unbind(String appId) {
            apps.remove(appId);
            tags.remove(appId);
        }

        synchronized Set<String> tags(String appId) {
            Set<String> set = tags.get(appId);
            if (set == null) {
                set = new HashSet<>();
                tags.put(appId, set);
            }
            return set;
        }

        /** dataString is "package:<name>" from PACKAGE_REMOVED: that package's apps are unbound. */
        public synchronized void onAppRemoved(String dataString) {
            String name = dataString != null && dataString.startsWith("package:") ? dataString.substring(8) : dataString;
            for (String appId : new HashSet<>(apps.keySet())) {
                if (name != null && name.equals(apps.get(appId))) {
                    unbind(appId);
                }
            }
        }
    }

    /** The connection to the push server: there is none here. */
    public static class Connection {
        public void close() {
        }
    }
}
