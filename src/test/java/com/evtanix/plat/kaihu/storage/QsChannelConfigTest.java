package com.evtanix.plat.kaihu.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.evtanix.plat.kaihu.model.BrokerInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QsChannelConfigTest {

    private static BrokerInfo broker(String id) throws Exception {
        BrokerInfo broker = new BrokerInfo();
        broker.parseBaseInfo(new JSONObject().put("broker_id", id));
        return broker;
    }

    @Test
    public void channelComesFromTheLaunchDataOfTheLaunchedBrokerOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ScDataStore.saveScData(context, new Intent().putExtra("QsID", "59")
                .putExtra("qs_extra_data", "channelId=c7&channelName=hall&channelKey=k9&qrcodeId=q1"));

        QsChannelConfig config = QsChannelConfig.getConfig(context, broker("59"));
        assertEquals("c7", config.getChannelId());
        assertEquals("hall", config.getChannelName());
        assertEquals("k9", config.getSecretKey());
        assertEquals("q1", config.getQrcodeId());

        assertEquals("", QsChannelConfig.getConfig(context, broker("60")).getChannelId());
    }
}
