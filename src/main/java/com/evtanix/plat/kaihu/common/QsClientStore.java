package com.evtanix.plat.kaihu.common;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.storage.ScDataStore;

import java.util.Map;

/**
 * The broker data the host launched the opening with (storage.ScDataStore.ScQsData of the cached
 * launch data), as the statistics requests carry it.
 */
public class QsClientStore {

    /** Null when no launch data, or none for a broker, is cached. */
    public static QsClientInfo getInfo(Context context) {
        ScDataStore.ScData data = ScDataStore.getScData(context);
        if (data == null || data.getQsData() == null) {
            return null;
        }
        return new QsClientInfo(data.getQsData());
    }

    public static class QsClientInfo {
        private final ScDataStore.ScQsData qsData;

        QsClientInfo(ScDataStore.ScQsData qsData) {
            this.qsData = qsData;
        }

        /** The broker id and its activity when given, then the broker's extra launch data. */
        public void putInto(Map<String, String> m) {
            if (m == null) {
                return;
            }
            if (!TextUtils.isEmpty(qsData.getQsId())) {
                m.put("qsid", qsData.getQsId());
            }
            if (!TextUtils.isEmpty(qsData.getActivityKhId())) {
                m.put("activity_kh", qsData.getActivityKhId());
            }
            qsData.putExtrasInto(m);
        }
    }
}
