package com.evtanix.plat.kaihu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.evtanix.plat.kaihu.model.AppUpgradeInfo;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.util.CommonUtil;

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
        JSONObject registered = call(context, h -> manager.submitCode("13800000000", "123456", "1", false, h));
        assertEquals("Sendpic", registered.optString("curr_step"));
        assertEquals("Sendpic", PageRouter.getInstance().getCurrentStep());
        assertEquals("123456", call(context, manager::loadAccountInfo).optJSONObject("data").optString("mobile_code"));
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

    /** The upgrade check (a push asks for it) reads the server's released version: the app's own, so no update. */
    @Test
    public void upgradeCheckReadsTheReleasedVersion() throws Exception {
        KaihuServer.startAndPoint();
        Context context = RuntimeEnvironment.getApplication();
        final AppUpgradeInfo[] info = new AppUpgradeInfo[1];
        AccountManager2.getInstance(context).checkUpgrade(new app.download.task.MessageHandler() {
            @Override
            public void handleMessage(int what, int taskId, Object obj) {
                info[0] = (AppUpgradeInfo) obj;
            }
        });
        for (int i = 0; i < 500 && info[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(CommonUtil.getAppVersion(context), info[0].getVersion());
        assertFalse(info[0].hasNewVersion());
    }
}
