/*
 * Builds the risk result page from the JSON that newIntent carries and follows each way out. start
 * wraps the JSON in an intent, builds the page and idles the main looper. A plain level goes on to
 * the router's step after RiskTestActi and closes the page. A result with a reveal_protocal list
 * opens RiskDisclosureActi and keeps the result page open. With broker 59 stored, the retest link
 * opens RiskTestActi, and a second result still leads to the disclosure.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.RiskTestActi;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.Qs;

import org.json.JSONObject;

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
        // The expected step is the one after RiskTestActi, not after RiskResultActi, so the result
        // page sits in the route where the test page does.
        assertEquals(PageRouter.getInstance().getNext(RiskTestActi.class).getName(), next.getComponent().getClassName());
        assertTrue(acti.isFinishing());
    }

    @Test
    public void disclosureContractsAreSignedFirst() {
        RiskResultActi acti = start("{\"risk_level_name\":\"进取型\",\"reveal_protocal\":[{\"id\":\"7\",\"name\":\"风险揭示书\"}]}");

        acti.findViewById(R.id.next).performClick();

        Intent next = shadowOf(acti).getNextStartedActivity();
        assertEquals(RiskDisclosureActi.class.getName(), next.getComponent().getClassName());
        // The result page stays open under the disclosure.
        assertFalse(acti.isFinishing());
        // The disclosure page reads the result it was handed and stays to sign it.
        RiskDisclosureActi disclosure = Robolectric.buildActivity(RiskDisclosureActi.class, next).setup().get();
        assertFalse(disclosure.isFinishing());
    }

    @Test
    public void retestedResultGoesOnToTheDisclosure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Qs qs = new Qs(); // a broker that allows retests
        // Broker 59 is stored with initizlizeLite; the finally clause clears it so other tests see
        // no broker.
        qs.initizlizeLite(new JSONObject().put("broker_id", "59").put("broker_name", "Q59"));
        DeviceUtil.getInstance().saveQs(context, qs);
        String json = "{\"risk_level_name\":\"进取型\",\"count\":\"1\",\"reveal_protocal\":[{\"id\":\"7\",\"name\":\"风险揭示书\"}]}";
        try {
            RiskResultActi first = start(json);
            // With count 1 the retest link opens the test page again.
            first.findViewById(R.id.tv_risk_test_again).performClick();
            assertEquals(RiskTestActi.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

            // The only quoted 1 in the JSON is the count, so this replace changes the count to 2
            // and nothing else.
            RiskResultActi second = start(json.replace("\"1\"", "\"2\""));
            second.findViewById(R.id.next).performClick();
            Intent next = shadowOf(second).getNextStartedActivity();
            assertEquals(RiskDisclosureActi.class.getName(), next.getComponent().getClassName());
        } finally {
            QsManager.clearQs(context);
        }
    }
}
