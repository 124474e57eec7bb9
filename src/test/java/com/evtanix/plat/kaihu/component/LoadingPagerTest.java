/*
 * Opens QsDetailActi for an unknown broker id against KaihuServer and waits for the LoadingPager's
 * error page. It checks the server's message, taps reload, and checks that the pager returns to
 * loading and that a second getBrokerDetail request reaches the server.
 */
package com.evtanix.plat.kaihu.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.QsDetailActi;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * Broker detail page's loading pager: the server's reason on the error page when the detail
 * fails, and "reload" shows the loading state again and asks again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingPagerTest {

    @Test
    public void failedLoadShowsReasonAndReloadAsksAgain() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        QsDetailActi acti = Robolectric.buildActivity(QsDetailActi.class,
                QsDetailActi.newIntent(RuntimeEnvironment.getApplication(), "no-such-broker", "0")).setup().get();
        LoadingPager pager = acti.findViewById(R.id.loading_pager);

        waitForError(pager);
        assertEquals("券商不存在", ((TextView) pager.findViewById(R.id.errorTv)).getText().toString());

        pager.findViewById(R.id.btn_reload).performClick();
        // These checks run right after the click with no idling in between, so the switch back to
        // loading has to happen inside the click itself.
        assertTrue(pager.isLoadingShown());
        assertFalse(pager.isErrorShown());
        waitForError(pager);
        // Two getBrokerDetail requests: the first load and the reload.
        assertEquals(2, Collections.frequency(server.getRequests(), "getBrokerDetail"));
    }

    /**
     * Polls up to 100 rounds, sleeping 50 ms and idling the main looper each round (about five
     * seconds in all). The answer comes on another thread and is posted to the main looper. Fails
     * if the error page never shows.
     */
    private static void waitForError(LoadingPager pager) throws InterruptedException {
        for (int i = 0; i < 100 && !pager.isErrorShown(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(pager.isErrorShown());
    }
}
