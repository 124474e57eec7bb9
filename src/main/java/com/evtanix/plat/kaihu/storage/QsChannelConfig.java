package com.evtanix.plat.kaihu.storage;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.model.BrokerInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel the host app opened the broker's account page through (getChannelInfo of the H5
 * page): the host hands it in the broker's launch data ("qs_extra_data", ScDataStore.ScQsData)
 * under the keys the page reads back — channelId, channelName, channelKey, qrcodeId. A broker
 * other than the launched one, or a run without launch data, has no channel (empty values).
 */
public class QsChannelConfig {
    private final Map<String, String> values = new HashMap<>();

    public static QsChannelConfig getConfig(Context context, BrokerInfo broker) {
        QsChannelConfig config = new QsChannelConfig();
        ScDataStore.ScData scData = ScDataStore.getScData(context);
        ScDataStore.ScQsData qsData = scData == null ? null : scData.getQsData();
        if (qsData != null && broker != null && TextUtils.equals(qsData.getQsId(), broker.getBrokerId())) {
            qsData.putExtrasInto(config.values);
        }
        return config;
    }

    private String get(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public String getChannelId() {
        return get("channelId");
    }

    public String getChannelName() {
        return get("channelName");
    }

    public String getSecretKey() {
        return get("channelKey");
    }

    public String getQrcodeId() {
        return get("qrcodeId");
    }
}
