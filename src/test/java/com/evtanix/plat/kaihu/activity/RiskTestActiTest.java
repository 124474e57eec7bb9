package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.download.task.MessageHandler;

import com.evtanix.plat.kaihu.activity.khstep.RiskResultActi;
import com.evtanix.plat.kaihu.model.RiskQuestion;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Risk step: the chosen answers go to the server as "question&answer|" for scoring, and the
 * scored result opens the result page that shows the level.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskTestActiTest {

    @Test
    public void answersAreScoredAndLevelShown() throws Exception {
        final KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        final RiskTestActi acti = Robolectric.buildActivity(RiskTestActi.class).setup().get();
        // The server's own paper arrives first; the test's questions then replace it.
        PhoneVerificationActiTest.waitFor(() -> acti.getQuestions() != null);

        RiskQuestion q1 = question("1", "{\"A\":\"1年以下\",\"B\":\"1年以上\"}");
        RiskQuestion q2 = question("2", "{\"A\":\"保本\",\"B\":\"高收益\"}");
        List<RiskQuestion> questions = Arrays.asList(q1, q2);
        Field f = RiskTestActi.class.getDeclaredField("callback");
        f.setAccessible(true);
        ((MessageHandler) f.get(acti)).handleMessage(4097, 0, questions);
        ShadowLooper.idleMainLooper();
        q1.getAnswer(1).setChecked(true);
        q2.getAnswer(0).setChecked(true);

        acti.submitAnswers();
        PhoneVerificationActiTest.waitFor(() -> server.getRequests().contains("Testpaper"));
        assertEquals("1&" + q1.getAnswerStr() + "|2&" + q2.getAnswerStr() + "|", server.getField("answers"));

        PhoneVerificationActiTest.waitFor(() -> shadowOf(acti).peekNextStartedActivity() != null);
        Intent result = shadowOf(acti).getNextStartedActivity();
        assertEquals(RiskResultActi.class.getName(), result.getComponent().getClassName());
        assertNotNull(result.getStringExtra("riskResult"));
    }

    private static RiskQuestion question(String no, String answers) throws Exception {
        RiskQuestion q = new RiskQuestion();
        q.initizlize(new JSONObject().put("question_no", no).put("question_kind", "0")
                .put("question_content", "Q" + no).put("answer_content", new JSONObject(answers)));
        return q;
    }
}
