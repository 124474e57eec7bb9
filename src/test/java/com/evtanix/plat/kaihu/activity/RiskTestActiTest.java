package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.khstep.RiskResultActi;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Risk step: the answers ticked on the paper go to the server as "question&answer|" for scoring,
 * and the scored result opens the result page that shows the level (with the broker's tip and text
 * for a broker with its own result, 339).
 */
@RunWith(RobolectricTestRunner.class)
public class RiskTestActiTest {

    /** The broker saved for the paper stays the current one for the screens of later tests. */
    @After
    public void forgetBroker() {
        QsManager.clearQs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void answersAreScoredAndLevelShown() throws Exception {
        final KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        Qs qs = new Qs();
        qs.initizlizeLite(new JSONObject().put("broker_id", "339"));
        DeviceUtil.getInstance().saveQs(RuntimeEnvironment.getApplication(), qs);
        final RiskTestActi acti = Robolectric.buildActivity(RiskTestActi.class).setup().get();
        PhoneVerificationActiTest.waitFor(() -> acti.findViewById(R.id.btn_risk_submit) != null);

        // Each question's last answer (选项4) on the server's paper.
        ViewGroup questions = (ViewGroup) acti.findViewById(R.id.ll_risk_questions);
        for (int i = 0; i < questions.getChildCount(); i++) {
            ViewGroup answers = (ViewGroup) ((ViewGroup) questions.getChildAt(i)).getChildAt(1);
            answers.getChildAt(answers.getChildCount() - 1).performClick();
        }
        acti.findViewById(R.id.btn_risk_submit).performClick();

        PhoneVerificationActiTest.waitFor(() -> shadowOf(acti).peekNextStartedActivity() != null);
        assertEquals("1&4|2&4|3&4|4&4|5&4|", server.getField("answers"));
        Intent result = shadowOf(acti).getNextStartedActivity();
        assertEquals(RiskResultActi.class.getName(), result.getComponent().getClassName());
        RiskResultActi shown = Robolectric.buildActivity(RiskResultActi.class, result).setup().get();
        assertEquals("激进型", ((TextView) shown.findViewById(R.id.tv_level_name)).getText().toString());
        assertEquals("您的风险承受能力等级为激进型\r\n适合您的产品和服务风险等级为R1至R5",
                ((TextView) shown.findViewById(R.id.tv_risk_detail)).getText().toString());
    }
}
