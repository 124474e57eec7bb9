/*
 * Opens QsDetailActi against KaihuServer and works its tabs: the guide tab with the broker's guide
 * page, the award tab with its activity page, and the comment tab with paged comments and
 * load-more, including a retry after a failed load-more. It also checks that an unknown broker
 * leaves the header blank. Server answers come on other threads. So the waits loop: idle 100 ms of
 * main-looper time, check, sleep 50 ms of real time, for up to 300 rounds. Each test must assign
 * controller, because tearDown destroys it and then clears what QsMgr holds for the application.
 */
package com.evtanix.plat.kaihu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evtanix.plat.kaihu.activity.BrowserActivityTest;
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
 * The broker detail page opens on its guide tab (KaihuGuideFragment with the broker's guide from
 * the server); the award tab shows ActiDetailFragment with the broker's activity page; the comment
 * tab shows QsCommentFragment with the broker's comments, a page (10) at a time with load-more.
 */
@RunWith(RobolectricTestRunner.class)
public class QsDetailTabsTest {

    /**
     * Assigned by every test before tearDown runs; tearDown calls destroy on it.
     */
    private ActivityController<QsDetailActi> controller;

    @After
    public void tearDown() {
        controller.destroy();
        // Clears QsMgr's data for the application so that brokers from this page do not reach the
        // next test.
        QsMgr.clearQs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void guideAndActivityTabsShowTheBrokersPages() throws Exception {
        KaihuServer.startAndPoint();
        controller = Robolectric.buildActivity(QsDetailActi.class,
                QsDetailActi.newIntent(RuntimeEnvironment.getApplication(), "339", "")).setup();
        QsDetailActi acti = controller.get();
        Fragment guide = null;
        // The guide fragment is added under the tag "Kaihu" only after the broker's answer is
        // handled, so the test polls for it.
        for (int i = 0; i < 300 && guide == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            guide = acti.getSupportFragmentManager().findFragmentByTag("Kaihu");
            Thread.sleep(50);
        }
        assertTrue(guide instanceof KaihuGuideFragment);
        assertTrue(pageOf(guide).contains("示例证券开户攻略"));
        assertEquals("继续开户", text(guide.getView(), R.id.btn_continue));
        assertEquals("查询进度", text(guide.getView(), R.id.btn_kaihu_progress));

        // Tapping the award tab adds ActiDetailFragment under "Award". The guide is hidden, not
        // removed.
        acti.findViewById(R.id.actiDetail).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Fragment award = acti.getSupportFragmentManager().findFragmentByTag("Award");
        assertTrue(award instanceof ActiDetailFragment);
        assertTrue(guide.isHidden());
        assertTrue(pageOf(award).contains("示例证券新客活动"));

        acti.findViewById(R.id.userComment).performClick();
        Fragment comments = acti.getSupportFragmentManager().findFragmentByTag("Comment");
        // The comment fragment may not exist yet, and its adapter fills later, so the loop waits
        // for both.
        for (int i = 0; i < 300 && (comments == null || ((QsCommentFragment) comments).adapter.getCount() == 0); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            comments = acti.getSupportFragmentManager().findFragmentByTag("Comment");
            Thread.sleep(50);
        }
        assertTrue(award.isHidden());
        QsCommentFragment page = (QsCommentFragment) comments;
        assertEquals("写评论", text(page.getView(), R.id.cs_comment_btn));
        assertEquals("问题管理", text(page.getView(), R.id.mine_comment_btn));
        // The first comment carries the id of the broker that was asked for, 339.
        assertEquals("339", page.adapter.getItem(0).getQsId());
        // Comments come a page (10) at a time; load-more brings the next, short page.
        assertEquals(10, page.adapter.getCount());
        // Setting loading on the refresh layout starts a load-more, as a pull-up would.
        page.refreshLayout.setLoading(true);
        for (int i = 0; i < 300 && page.adapter.getCount() < 12; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(12, page.adapter.getCount());
        // After one load-more has arrived, the page counter reads 2: first page 10 rows plus
        // second page 2 rows gives 12.
        assertEquals(2, page.page);
    }

    @Test
    public void loadMoreAfterAFailedOneAsksForTheSamePage() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        controller = Robolectric.buildActivity(QsDetailActi.class,
                QsDetailActi.newIntent(RuntimeEnvironment.getApplication(), "339", "")).setup();
        QsDetailActi acti = controller.get();
        acti.findViewById(R.id.userComment).performClick();
        QsCommentFragment page = null;
        for (int i = 0; i < 300 && (page == null || page.adapter.getCount() == 0); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            page = (QsCommentFragment) acti.getSupportFragmentManager().findFragmentByTag("Comment");
            Thread.sleep(50);
        }
        // The load-more request fails (nothing listens there); the next load-more is the retry.
        System.setProperty(KaihuServer.SERVER_URL_KEY, "http://127.0.0.1:1/");
        page.refreshLayout.setLoading(true);
        // Waits until the failed load-more clears the loading state.
        for (int i = 0; i < 300 && page.refreshLayout.isLoading(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Points requests back at the real server before the retry.
        System.setProperty(KaihuServer.SERVER_URL_KEY, server.getBaseUrl());
        page.refreshLayout.setLoading(true);
        for (int i = 0; i < 300 && page.refreshLayout.isLoading(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // 12 means the retry fetched page 2, the same page the failed attempt asked for. If the
        // failure had moved the page counter on, the retry would ask for a later page and the
        // count would not be 10 plus 2.
        assertEquals(12, page.adapter.getCount());
    }

    @Test
    public void unknownBrokerLeavesTheHeaderEmpty() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        controller = Robolectric.buildActivity(QsDetailActi.class,
                QsDetailActi.newIntent(RuntimeEnvironment.getApplication(), "999", "")).setup();
        View header = controller.get().findViewById(R.id.tv_name).getRootView();
        // Waits until the detail request for the unknown broker 999 is recorded, then gives its
        // answer one more second of looper time.
        for (int i = 0; i < 100 && !server.getRequests().contains("getBrokerDetail"); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The three texts are joined so that one assertion requires all of them to be empty.
        assertEquals("", text(header, R.id.tv_name) + text(header, R.id.tv_prize_score) + text(header, R.id.tv_tabs));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The HTML the fragment's web view was given. */
    private static String pageOf(Fragment fragment) {
        // BrowserActivityTest.findWebView locates the fragment's WebView. Its shadow's last
        // loadDataWithBaseURL call holds the HTML given to it.
        WebView web = BrowserActivityTest.findWebView(fragment.getView());
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
