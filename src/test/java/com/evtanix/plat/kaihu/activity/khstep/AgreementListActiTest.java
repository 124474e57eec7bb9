/*
 * Opens the agreement list against KaihuServer and waits for its getAgreements request. It then
 * ticks the subscription box and confirms. The started screen must be the step PageRouter gives
 * after AgreementListActi, and the list page must be finishing.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Agreement list: the contracts are queried from the server; confirming opens the router's next step. */
@RunWith(RobolectricTestRunner.class)
public class AgreementListActiTest {

    @Test
    public void confirmOpensNextStep() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        // Resets the router so the expected next step comes from the same route the page uses.
        PageRouter.getInstance().reset();
        AgreementListActi acti = Robolectric.buildActivity(AgreementListActi.class).setup().get();
        // Polls up to 100 × 20 ms for the request, then idles the main looper once so the reply is
        // applied before the box is ticked.
        for (int i = 0; i < 100 && !server.getRequests().contains("getAgreements"); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(server.getRequests().contains("getAgreements"));
        ((CheckBox) acti.findViewById(R.id.cbSubscr)).setChecked(true);

        acti.findViewById(R.id.btn_ok).performClick();

        Intent next = shadowOf(acti).getNextStartedActivity();
        assertEquals(PageRouter.getInstance().getNext(AgreementListActi.class).getName(), next.getComponent().getClassName());
        assertTrue(acti.isFinishing());
    }
}
