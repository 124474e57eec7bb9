package com.evtanix.plat.kaihu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.evtanix.plat.kaihu.server.KaihuServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.evtanix.plat.kaihu.net.AccountRequest;

@RunWith(RobolectricTestRunner.class)
public class AccountManager2Test {

    private static JSONObject call(Context context, java.util.function.Function<AccountRequest, Integer> request)
            throws InterruptedException {
        final Object[] answer = new Object[1];
        AccountRequest handler = new AccountRequest(context) {
            @Override
            public void onSuccess(Object response, String rawData) {
                super.onSuccess(response, rawData);
                answer[0] = response;
            }

            @Override
            public void onError(int errCode, String errMsg, Object response) {
                answer[0] = "error " + errCode + " " + errMsg;
            }
        };
        request.apply(handler);
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no answer", answer[0]);
        return (JSONObject) answer[0];
    }

    @Test
    public void submissionReachesTheServerAndItsAnswerTheHandler() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        Context context = RuntimeEnvironment.getApplication();
        PageRouter.getInstance().reset();
        AccountManager2 manager = AccountManager2.getInstance(context);

        JSONObject sent = call(context, h -> manager.sendSms(h, "13800000000"));
        assertEquals("0", sent.optString("error_no"));
        assertEquals("13800000000", server.getField("mobile_no"));

        // submitting the phone step moves the server on; the handler hands its step to the router
        String code = server.getSmsCode("13800000000");
        JSONObject registered = call(context, h -> manager.submitCode("13800000000", code, "1", false, h));
        assertEquals("Sendpic", registered.optString("curr_step"));
        assertEquals("Sendpic", PageRouter.getInstance().getCurrentStep());
        assertEquals(code, call(context, manager::loadAccountInfo).optJSONObject("data").optString("mobile_code"));
    }

    @Test
    public void videoUploadAndResultAnswerTheIdsTheVideoPlayerWaitsFor() throws Exception {
        KaihuServer.startAndPoint();
        Context context = RuntimeEnvironment.getApplication();
        AccountManager2 manager = AccountManager2.getInstance(context);
        final int[] whats = new int[2];
        app.download.task.MessageHandler handler = new app.download.task.MessageHandler() {
            @Override
            public void handleMessage(int what, int taskId, Object obj) {
                whats[what == 10753 ? 0 : 1] = what;
            }
        };
        manager.requestSubmit(handler, "video");
        manager.queryResult(handler);
        for (int i = 0; i < 500 && (whats[0] == 0 || whats[1] == 0); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(10753, whats[0]);
        assertEquals(7937, whats[1]);
    }
}
