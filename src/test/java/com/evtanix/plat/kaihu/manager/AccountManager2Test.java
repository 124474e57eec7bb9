/*
 * Runs AccountManager2.checkUpgrade against the local KaihuServer and waits for the AppUpgradeInfo
 * it hands to the MessageHandler. The answer arrives asynchronously, so the loop sleeps and idles
 * the main looper up to 500 times, 10 ms apart (about 5 s), and stops as soon as the result is
 * set. The result's version is compared with CommonUtil.getAppVersion for the same context.
 */
package com.evtanix.plat.kaihu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.evtanix.plat.kaihu.model.AppUpgradeInfo;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountManager2Test {

    /** The upgrade check (a push asks for it) reads the server's released version: the app's own, so no update. */
    @Test
    public void upgradeCheckReadsTheReleasedVersion() throws Exception {
        KaihuServer.startAndPoint();
        Context context = RuntimeEnvironment.getApplication();
        final AppUpgradeInfo[] info = new AppUpgradeInfo[1];
        AccountManager2.getInstance(context).checkUpgrade(new app.download.task.MessageHandler() {
            @Override
            public void handleMessage(int what, int taskId, Object obj) {
                // Only obj is used; what and taskId are ignored, and the first message sets the
                // result that ends the wait.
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
