package com.evtanix.plat.kaihu.activity.khstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Agreement step: with no protocol ticked the user stays on the page and is told to tick one. */
@RunWith(RobolectricTestRunner.class)
public class ContractSignActiTest {

    @Test
    public void untickedAgreementKeepsUserOnStep() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        ContractSignActi acti = Robolectric.buildActivity(ContractSignActi.class).setup().get();
        // the agreement query is answered within this test, not in a later one
        for (int i = 0; i < 100 && !server.getRequests().contains("getAgreements"); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        ((CheckBox) acti.findViewById(R.id.cb_agree_protocol_one)).setChecked(false);
        ((CheckBox) acti.findViewById(R.id.cb_agree_protocol_two)).setChecked(false);

        acti.findViewById(R.id.btn_agreement).performClick();

        assertEquals(acti.getString(R.string.agreement_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(acti.isFinishing());
    }
}
