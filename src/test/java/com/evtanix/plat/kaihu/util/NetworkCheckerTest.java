package com.evtanix.plat.kaihu.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.storage.AppPaths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckerTest {

    private static void useBroker(Context context, String id) throws Exception {
        Qs qs = new Qs();
        qs.initizlizeLite(new JSONObject().put("broker_id", id).put("broker_name", "Q" + id));
        DeviceUtil.getInstance().saveQs(context, qs);
    }

    @Test
    public void netOpenHoldsOnlyForTheBrokerWhosePromptTheUserLeft() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        useBroker(context, "100");
        assertFalse(NetworkChecker.isNetOpenEnabled(context));

        // ThreePartyActi's limited-bank prompt: "exit" keeps the broker as the limited channel
        AppPaths.saveLimitedChannel(context, DeviceUtil.getQsId(context));
        assertTrue(NetworkChecker.isNetOpenEnabled(context));

        useBroker(context, "101");
        assertFalse(NetworkChecker.isNetOpenEnabled(context));

        // choosing a bank without password clears it
        useBroker(context, "100");
        AppPaths.saveLimitedChannel(context, "");
        assertFalse(NetworkChecker.isNetOpenEnabled(context));
    }
}
