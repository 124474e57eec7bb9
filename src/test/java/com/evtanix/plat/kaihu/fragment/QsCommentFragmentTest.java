package com.evtanix.plat.kaihu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.json.JSONObject;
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
 * The current broker's comments load a page (10) at a time: the first page on opening, the next
 * with load-more; a short page ends the loading. (Nothing in the program hosts the fragment; it
 * runs here in a BaseActivity as its code expects: setBaseActivity, then added to the content frame.)
 */
@RunWith(RobolectricTestRunner.class)
public class QsCommentFragmentTest {

    public static class Host extends BaseActivity {
        @Override
        public void initView(Bundle savedInstanceState) {
            super.initView(savedInstanceState);
            QsCommentFragment comments = new QsCommentFragment();
            comments.setBaseActivity(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_content, comments, "comments");
            transaction.commitAllowingStateLoss();
        }
    }

    private ActivityController<Host> controller;

    @After
    public void tearDown() {
        controller.destroy();
        QsManager.clearQs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void commentsArePagedFromTheServer() throws Exception {
        KaihuServer.startAndPoint();
        Qs qs = new Qs();
        qs.initizlize(new JSONObject().put("broker_id", "339").put("broker_name", "示例证券"));
        QsManager.saveQs(RuntimeEnvironment.getApplication(), qs);
        controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        QsCommentFragment fragment = (QsCommentFragment) host.getSupportFragmentManager().findFragmentByTag("comments");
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
