package com.evtanix.plat.kaihu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Function;

import app.download.task.MessageHandler;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** Runs one call and answers {what, obj} (what is "error ..." for an error). */
    private static Object[] call(Function<MessageHandler, Integer> request) throws InterruptedException {
        final Object[] answer = new Object[2];
        MessageHandler handler = new MessageHandler() {
            @Override
            public void handleMessage(int what, int taskId, Object obj) {
                answer[1] = obj;
                answer[0] = what;
            }

            @Override
            public void handleError(int what, int taskId, Object obj) {
                answer[0] = "error " + obj;
            }
        };
        request.apply(handler);
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no answer", answer[0]);
        return answer;
    }

    @Test
    public void smsCodeIsAcceptedOrRefusedWithTheIdsThePhoneScreenReads() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        Context context = RuntimeEnvironment.getApplication();
        Analytics analytics = Analytics.getInstance(context);
        call(h -> analytics.sendSmsCode("13800000000", h, "1", "", null));

        String code = server.getSmsCode("13800000000");
        assertEquals(5890, call(h -> analytics.verifySmsCode("13800000000", code, "1", false, h))[0]);
        Object[] refused = call(h -> analytics.verifySmsCode("13800000000", "", "1", false, h));
        assertEquals(5891, refused[0]);
        assertEquals("验证码错误", refused[1]);
    }
}
