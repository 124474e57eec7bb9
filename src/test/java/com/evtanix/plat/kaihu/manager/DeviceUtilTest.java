package com.evtanix.plat.kaihu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtanix.plat.kaihu.model.Qs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    private static void useBroker(Context context, String id, String acronym) throws Exception {
        Qs qs = new Qs();
        qs.initizlizeLite(new JSONObject().put("broker_id", id).put("broker_name", "Q" + id)
                .put("acronym", acronym));
        DeviceUtil.getInstance().saveQs(context, qs);
    }

    /** The current broker is kept process-wide: later tests start without one. */
    @After
    public void forgetBroker() {
        QsManager.clearQs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void switchesAnswerByTheCurrentBroker() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        useBroker(context, "343", "pazq");
        assertEquals("343", DeviceUtil.getQsId(context));
        assertTrue(DeviceUtil.isRateMode(context));
        assertTrue(DeviceUtil.isPingAn(context));
        assertFalse(DeviceUtil.isHangUpMode(context));

        // variant letters and version suffixes are the same broker: "55n1001" is 55
        useBroker(context, "55n1001", "hxzq");
        assertTrue(DeviceUtil.isHangUpMode(context));
        assertFalse(DeviceUtil.isRateMode(context));
        assertTrue(DeviceUtil.useHxLayout(context));
        assertFalse(DeviceUtil.isPingAn(context));
    }
}
