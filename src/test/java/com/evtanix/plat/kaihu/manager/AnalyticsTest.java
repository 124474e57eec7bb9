package com.evtanix.plat.kaihu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtanix.plat.kaihu.model.RiskResult;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.download.task.MessageHandler;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void riskAnswersReachTheServerAndTheScreenGetsItsRiskResult() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        Context context = RuntimeEnvironment.getApplication();
        final Object[] answer = new Object[2];
        MessageHandler handler = new MessageHandler() {
            @Override
            public void handleMessage(int what, int taskId, Object obj) {
                answer[0] = what;
                answer[1] = obj;
            }

            @Override
            public void handleError(int what, int taskId, Object obj) {
                answer[0] = "error " + obj;
            }
        };

        Analytics.getInstance(context).submitRiskAnswers(handler, "1|2|3");
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertNotNull("no answer", answer[0]);
        assertEquals(4098, answer[0]);
        assertTrue(answer[1] instanceof RiskResult);
        assertEquals("1|2|3", server.getField("answers"));
    }
}
