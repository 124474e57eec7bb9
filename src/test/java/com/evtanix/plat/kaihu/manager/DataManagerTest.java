package com.evtanix.plat.kaihu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Looper;

import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.nethall.model.ThirdBankResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.download.task.MessageHandler;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private static Object[] await(java.util.function.Function<MessageHandler, Integer> request)
            throws InterruptedException {
        final Object[] answer = new Object[2];
        MessageHandler handler = new MessageHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(int what, int taskId, Object obj) {
                answer[0] = what;
                answer[1] = obj;
            }

            @Override
            public void handleError(int what, int taskId, Object obj) {
                answer[0] = "error " + what + " " + obj;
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
    public void boundBankComesBackFromTheServer() throws Exception {
        KaihuServer.startAndPoint();
        Context context = RuntimeEnvironment.getApplication();
        DataManager manager = DataManager.getInstance(context);

        Object[] bound = await(h -> manager.bindThirdParty(h, "B7", "111111", "222222"));
        assertEquals(DataManager.MSG_THIRD_PARTY_BOUND, bound[0]);

        Object[] queried = await(h -> manager.queryThirdBank(h));
        assertEquals(DataManager.MSG_THIRD_BANK, queried[0]);
        assertEquals("B7", ((ThirdBankResult) queried[1]).bankId);
    }
}
