package com.evtanix.plat.kaihu.activity.khstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.RiskTestActi;
import com.evtanix.plat.kaihu.manager.PageRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Risk result: shows the server's level; "next" goes on through the router, or to the disclosure first. */
@RunWith(RobolectricTestRunner.class)
public class RiskResultActiTest {

    private RiskResultActi start(String json) {
        Intent intent = RiskResultActi.newIntent(RuntimeEnvironment.getApplication(), json);
        RiskResultActi acti = Robolectric.buildActivity(RiskResultActi.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return acti;
    }

    @Test
    public void nextOpensStepAfterRiskTest() {
        PageRouter.getInstance().reset();
        RiskResultActi acti = start("{\"risk_level_name\":\"稳健型\"}");
        assertEquals("稳健型", ((TextView) acti.findViewById(R.id.tv_level_name)).getText().toString());

        acti.findViewById(R.id.next).performClick();

        Intent next = shadowOf(acti).getNextStartedActivity();
        assertEquals(PageRouter.getInstance().getNext(RiskTestActi.class).getName(), next.getComponent().getClassName());
        assertTrue(acti.isFinishing());
    }

    @Test
    public void disclosureContractsAreSignedFirst() {
        RiskResultActi acti = start("{\"risk_level_name\":\"进取型\",\"reveal_protocal\":[{\"id\":\"7\",\"name\":\"风险揭示书\"}]}");

        acti.findViewById(R.id.next).performClick();

        Intent next = shadowOf(acti).getNextStartedActivity();
        assertEquals(RiskDisclosureActi.class.getName(), next.getComponent().getClassName());
        assertFalse(acti.isFinishing());
        // The disclosure page reads the result it was handed and stays to sign it.
        RiskDisclosureActi disclosure = Robolectric.buildActivity(RiskDisclosureActi.class, next).setup().get();
        assertFalse(disclosure.isFinishing());
    }
}
