package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Phone step: "get code" sends the SMS request for the number, and the typed code is accepted. */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationActiTest {

    @Test
    public void sendsSmsRequestAndAcceptsCode() throws Exception {
        final KaihuServer server = KaihuServer.startAndPoint();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneVerificationActi.class)
                .putExtra("qsId", "1").putExtra("auto_fill_phone_num", false);
        final PhoneVerificationActi acti = Robolectric.buildActivity(PhoneVerificationActi.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ((EditText) acti.findViewById(R.id.phone_num)).setText("13800138000");
        acti.findViewById(R.id.btn_get_authcode).performClick();
        waitFor(() -> server.getRequests().contains("sendSms"));
        assertEquals("13800138000", server.getField("mobile_no"));

        ((EditText) acti.findViewById(R.id.auth_code)).setText("246810");
        acti.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> "246810".equals(server.getField("mobile_code")));
        waitFor(() -> shadowOf(acti).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(acti).getNextStartedActivity().getComponent());
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.call());
    }
}
