package com.evtanix.plat.kaihu.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.common.CipherProvider;
import com.evtanix.plat.kaihu.common.ClientPrefs;
import com.evtanix.plat.kaihu.common.ScSessionStore;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.QsMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsRoundTripTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesWrittenUnderOneNameReachTheReaders() {
        AppPrefs.saveThsUserId(context, "u1");
        assertEquals("u1", AppPrefs.getUserid(context));
        assertEquals("u1", KaihuPrefs.getUserId(context));

        AppPrefs.setMainActivitySkipped(context, true);
        assertTrue(KaihuPrefs.isMainActivitySkipped(context));

        KaihuPrefs.setErrorLocation(context, true);
        assertTrue(AppPrefs.isErrorLocation(context, false));
        KaihuPrefs.clear(context);
        assertFalse(KaihuPrefs.isOpenLog(context, false));

        ClientPrefs.saveClientId(context, "c9");
        assertEquals("c9", ClientCache.getClientId(context));
        ClientInfoCache.clearClientInfo(context);
        assertEquals("", ClientCache.getClientId(context));

        CipherProvider.savePhone(context, "13800000000");
        assertEquals("13800000000", AppPaths.getPhone(context));
        assertEquals("13800000000", AppPrefs.getLastPhoneNum(context));
    }

    @Test
    public void launchDataIsKeptAndReadUnderBothNames() {
        Intent intent = new Intent()
                .putExtra("userid", "42")
                .putExtra("phoneAscode", "a1b2")
                .putExtra("QsID", "75")
                .putExtra("qs_extra_data", "k1=v1&k2=");
        ScDataStore.saveScData(context, intent);

        assertTrue(ScSessionStore.hasSession());
        ScDataStore.ScData data = ScSessionStore.getSession(context);
        assertEquals("42", data.getUserId());
        assertEquals("12", data.getAscode());
        assertEquals("75", data.getQsData().getQsId());
        Map<String, String> extras = new HashMap<>();
        data.getQsData().putExtrasInto(extras);
        assertEquals("v1", extras.get("k1"));
        assertEquals("", extras.get("k2"));

        ScDataStore.clearScData(context);
        assertFalse(ScDataStore.hasScData());
    }

    @Test
    public void brokerSavedByQsMgrIsReadBack() throws Exception {
        BrokerInfo broker = new BrokerInfo();
        broker.parseBaseInfo(new JSONObject().put("broker_id", "88"));
        QsMgr.saveQs(context, broker);
        assertEquals("88", QsMgr.getQs(context).getBrokerId());
        QsMgr.clearQs(context);
    }
}
