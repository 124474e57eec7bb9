/*
 * Gives access to the single file-cached KhData record through ObjectCache. getKhData returns the
 * cached record or, when none loads, creates an empty one and saves it at once, so callers never
 * get null. clearKhData drops both the in-memory copy and the file.
 */
package com.evtanix.plat.kaihu.sdk.config;

import android.content.Context;

import java.io.Serializable;
import java.util.Map;

public class KhDataHolder {
    public static void clearKhData(Context context) {
        ObjectCache.clear(context, KhData.class);
    }
    public static KhData getKhData(Context context) {
        KhData khData = ObjectCache.load(context, KhData.class);
        if (khData == null) {
            khData = new KhData();
            ObjectCache.save(context, khData);
        }
        return khData;
    }

    /**
     * 存放用户开户数据，缓存到文件中
     */
    public static final class KhData implements Serializable {
        private String qsId;
        private String clientId;

        /**
         * Adds qsid and clientid entries, which may carry null values. A null map is ignored.
         */
        public void fillMap(Map<String, String> result) {
            if (result != null) {
                result.put("qsid", qsId);
                result.put("clientid", clientId);
            }
        }

        @Override
        public String toString() {
            return "qsid:" + qsId + " qsname: " + " clientid: " + clientId;
        }
    }
}
