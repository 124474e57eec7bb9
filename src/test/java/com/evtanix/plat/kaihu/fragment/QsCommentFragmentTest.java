package com.evtanix.plat.kaihu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.QsDetailActi;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.support.QsMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The broker's comments on its detail page's comment tab load a page (10) at a time: the first
 * page on opening, the next with load-more; a short page ends the loading.
 */
@RunWith(RobolectricTestRunner.class)
public class QsCommentFragmentTest {

    private ActivityController<QsDetailActi> controller;

    @After
    public void tearDown() {
        controller.destroy();
        QsMgr.clearQs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void commentsArePagedFromTheServer() throws Exception {
        KaihuServer.startAndPoint();
        controller = Robolectric.buildActivity(QsDetailActi.class,
                QsDetailActi.newIntent(RuntimeEnvironment.getApplication(), "339", "")).setup();
        QsDetailActi acti = controller.get();
        for (int i = 0; i < 300 && acti.getSupportFragmentManager().findFragmentByTag("Kaihu") == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        acti.findViewById(R.id.userComment).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        QsCommentFragment fragment = (QsCommentFragment) acti.getSupportFragmentManager().findFragmentByTag("Comment");
        waitForCount(fragment, 10);
        assertEquals(10, fragment.adapter.getCount());
        assertFalse(fragment.refreshLayout.isRefreshing());

        fragment.refreshLayout.setLoading(true);
        waitForCount(fragment, 12);
        assertEquals(12, fragment.adapter.getCount());
        assertEquals(2, fragment.page);
    }

    private static void waitForCount(QsCommentFragment fragment, int count) throws InterruptedException {
        for (int i = 0; i < 300 && fragment.adapter.getCount() < count; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
