/*
 * Hosts WtQsFragment in a BaseActivity subclass and starts the local KaihuServer. It waits for the
 * tab's ListView to fill from the server's broker list, then checks the rows and clicks one. Host
 * adds the tab under the tag "zt" in initView, and the test finds it again by that tag. tearDown
 * destroys the activity and resets the KaihuManager and SessionManager singletons, so the next
 * test starts without their state.
 */
package com.evtanix.plat.kaihu.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.server.KaihuServer;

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
 * The sdk portal's trading-broker tab lists the brokers the server's "getWtList" names, and a row
 * opens that broker's trading page. (Its portal, the sdk MainActi, is not in the app and nothing
 * hosts the tab: it runs here in a BaseActivity the way its code expects.)
 */
@RunWith(RobolectricTestRunner.class)
public class WtQsFragmentTest {

    /**
     * Public and static, so Robolectric can instantiate it through buildActivity.
     */
    public static class Host extends BaseActivity {
        @Override
        public void initView(Bundle savedInstanceState) {
            super.initView(savedInstanceState);
            WtQsFragment tab = new WtQsFragment();
            tab.setBaseActivity(this);
            // The tag "zt" is the key the test later passes to findFragmentByTag.
            getSupportFragmentManager().beginTransaction().add(R.id.frame_content, tab, "zt").commitAllowingStateLoss();
        }
    }

    private ActivityController<Host> controller;

    @After
    public void tearDown() {
        // The activity is destroyed first, then the shared managers it used are released.
        controller.destroy();
        KaihuManager.release();
        SessionManager.reset();
    }

    @Test
    public void serverBrokersOpenTheirTradingPage() throws Exception {
        KaihuServer.startAndPoint();
        controller = Robolectric.buildActivity(Host.class).setup();
        WtQsFragment tab = (WtQsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("zt");
        ListView list = (ListView) tab.getView().findViewById(R.id.list_view);
        // Loops up to 100 rounds until three children exist. Each round advances the main looper
        // by 100 ms of scheduled time and sleeps 50 ms of real time. The reply comes from another
        // thread and its result is posted to the main looper, so both are needed.
        for (int i = 0; i < 100 && list.getChildCount() < 3; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The header, then one row a broker.
        assertEquals(3, list.getChildCount());
        // Child 0 is the header, so the brokers start at index 1.
        assertEquals("示例证券", ((TextView) list.getChildAt(1).findViewById(R.id.qs_name)).getText().toString());
        assertEquals("样本证券", ((TextView) list.getChildAt(2).findViewById(R.id.qs_name)).getText().toString());
        // Shows that the load has finished, not only that rows exist.
        assertFalse(tab.isLoading());

        list.getChildAt(2).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        // Clicking the second broker opens BrowserActivity with that broker's trading url, taken
        // from the server data.
        assertEquals("https://kaihu.example/wt/59", started.getStringExtra("url"));
    }
}
