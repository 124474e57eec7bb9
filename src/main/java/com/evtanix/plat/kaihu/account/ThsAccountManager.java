package com.evtanix.plat.kaihu.account;

import android.content.Context;

import com.evtanix.plat.kaihu.storage.ScDataStore;

import java.util.Map;

/**
 * The host app's logged-in user, as handed over in the launch data (ScDataStore).
 */
public class ThsAccountManager {

    /**
     * True while launch data from the host is held in this process.
     */
    public static boolean isLoggedIn() {
        return ScDataStore.hasScData();
    }

    /**
     * The host user of the launch data; an empty account when there is none.
     */
    public static ThsAccountInfo getAccountInfo(Context context) {
        return new ThsAccountInfo(ScDataStore.getScData(context));
    }

    public static class ThsAccountInfo {
        private final ScDataStore.ScData data;

        ThsAccountInfo(ScDataStore.ScData data) {
            this.data = data;
        }

        public String getThsId() {
            return data == null ? "" : data.getUserId();
        }

        public String getThsUsername() {
            return data == null ? "" : data.getUsername();
        }

        public String getScSource() {
            return data == null ? "" : data.getFromSource();
        }

        /**
         * Adds the launch parameters (user, package, version, ...) to a request's parameters.
         */
        public void fillParams(Map<String, String> map) {
            if (data != null) {
                data.putInto(map);
            }
        }
    }
}
