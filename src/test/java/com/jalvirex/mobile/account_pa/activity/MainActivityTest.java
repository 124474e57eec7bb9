/*
 * Starts MainActivity with an owner id and account extras against the local KaihuServer. It then
 * polls until the WebView loads a page, and checks the URL built from the server base and the
 * extras, and that the native app config was requested.
 */
package com.jalvirex.mobile.account_pa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void ownerIdLoadsTheConfiguredH5Page() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("ownerId", "jykh").putExtra("aid", "12").putExtra("ouid", "u1").putExtra("env", "uat_out");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        String url = null;
        // Polls up to 200 times at 25 ms, about 5 seconds, idling the main looper each time so the
        // config reply can trigger the load.
        for (int i = 0; i < 200 && url == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            url = shadowOf(activity.mWebView).getLastLoadedUrl();
        }
        assertNotNull(url);
        // The channel comes from ownerId, aid and ouid from their extras. sid is the text null
        // because no sid extra is given.
        assertEquals(server.getBaseUrl() + "oas/static/index/jykh?channel=jykh&aid=12&sid=null&ouid=u1&platform=1&isSDK=1", url);
        assertTrue(server.getRequests().contains("getNativeAppConfig"));
    }
}
