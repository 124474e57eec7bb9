/*
 * Checks that DeviceUtil's static queries answer from the broker last stored with saveQs, and that
 * saveQs also writes the Qs as a serialised object to the app file currQs. useBroker builds a Qs
 * through initizlizeLite from broker_id, broker_name and acronym and saves it. The @After hook
 * clears the broker through QsManager so no test inherits one.
 */
package com.evtanix.plat.kaihu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.util.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    private static void useBroker(Context context, String id, String acronym) throws Exception {
        Qs qs = new Qs();
        // broker_name is Q plus the id, for example Q343.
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

    /** The current broker, with its feature switches, is kept in its file for the next start. */
    @Test
    public void brokerWithSwitchesIsKeptForTheNextStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Qs qs = new Qs();
        // ext_func is a JSON string nested in the JSON, read into getExtFunc's fields; face_check
        // "1" reads back as true.
        qs.initizlize(new JSONObject().put("broker_id", "339").put("ext_func", "{\"face_check\":\"1\"}"));
        DeviceUtil.getInstance().saveQs(context, qs);
        // Reads the file back with plain Java deserialisation, so Qs and its ext-func object must
        // stay Serializable for this to pass.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(FileUtils.getAppFile(context, "currQs")))) {
            assertTrue(((Qs) in.readObject()).getExtFunc().face_check);
        }
    }
}
