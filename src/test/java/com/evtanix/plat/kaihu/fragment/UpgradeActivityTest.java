package com.evtanix.plat.kaihu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.activity.QsDetailActi;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.storage.ScDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The launch flow: the update check finds no newer version on the server, then the jump the launch
 * URI names is performed and the launch page closes. (Nothing in the program hosts UpgradeActivity;
 * it runs here in a BaseActivity the way its code expects: setBaseActivity, then added to the
 * page's content frame.)
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    /** A page of the program's kind hosting the launch fragment in its content frame. */
    public static class Host extends BaseActivity {
        @Override
        public void initView(Bundle savedInstanceState) {
            super.initView(savedInstanceState);
            UpgradeActivity launch = new UpgradeActivity();
            launch.setBaseActivity(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_content, launch, "launch");
            transaction.commitAllowingStateLoss();
        }
    }

    private ActivityController<Host> controller;

    /**
     * No launch data (ScData) from an earlier start, and a new request dispatcher (no late answer
     * to an earlier test's request): the flow goes straight to the launch jump.
     */
    @Before
    public void setUp() throws Exception {
        KaihuServer.startAndPoint();
        ScDataStore.clearScData(RuntimeEnvironment.getApplication());
        SessionManager.reset();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void launchUriOpensItsPage() throws Exception {
        Intent launch = new Intent(Intent.ACTION_VIEW,
                Uri.parse("kaihu://action=ymtz^webid=2804^url=https://kaihu.example/gift"));
        controller = Robolectric.buildActivity(Host.class, launch).setup();
        Host host = controller.get();
        // A start screen left running by an earlier test may save its (empty) launch data meanwhile.
        ScDataStore.clearScData(RuntimeEnvironment.getApplication());
        Intent started = nextStarted();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://kaihu.example/gift", started.getStringExtra("url"));
        assertTrue(host.isFinishing());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("wf"));
    }

    /**
     * Launched by the host into a broker's activity ("activity_kh", saved with the launch data as
     * the start screen does), the activity's broker, fetched by its key, opens on its activity tab.
     */
    @Test
    public void activityLaunchOpensItsBrokerOnTheActivityTab() throws Exception {
        Uri uri = Uri.parse("kaihu://action=ymtz^webid=PageQsDetail^Tab=activity");
        Intent launch = new Intent(Intent.ACTION_VIEW, uri).putExtra("activity_kh", "kh_activity_339");
        controller = Robolectric.buildActivity(Host.class, launch).setup();
        ScDataStore.saveScData(RuntimeEnvironment.getApplication(), launch);
        Intent started = nextStarted();
        assertEquals(QsDetailActi.class.getName(), started.getComponent().getClassName());
        assertEquals("339", started.getStringExtra("qsId"));
        assertEquals("activity", started.getStringExtra("tab"));
    }

    /** The next screen the app starts, waited for while the launch's requests answer. */
    private static Intent nextStarted() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(50);
        }
        return started;
    }
}
