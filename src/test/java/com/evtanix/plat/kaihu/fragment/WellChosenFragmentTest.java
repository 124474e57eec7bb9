package com.evtanix.plat.kaihu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.HomeDataManager;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.sdk.component.PicOper;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The home page (reached through the launch flow, its only opener) stacks the modules the server
 * lists and fills them from the server's tables; pulling to refresh asks the server again.
 */
@RunWith(RobolectricTestRunner.class)
public class WellChosenFragmentTest {

    private ActivityController<UpgradeActivityTest.Host> controller;

    /**
     * A load an earlier test left unanswered keeps the shared HomeDataManager "loading" (state 1),
     * which a new page would only join: it is set idle. No launch data (ScData) from an earlier
     * start; a new request dispatcher.
     */
    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field state = HomeDataManager.class.getDeclaredField("loadState");
        state.setAccessible(true);
        state.setInt(HomeDataManager.getInstance(), 0);
        HomeDataManager.reset();
        ScDataStore.clearScData(RuntimeEnvironment.getApplication());
        SessionManager.reset();
        KaihuManager.release();
    }

    @After
    public void tearDown() {
        controller.destroy();
        HomeDataManager.reset();
    }

    @Test
    public void modulesShowServerDataAndRefresh() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        controller = Robolectric.buildActivity(UpgradeActivityTest.Host.class).setup();
        UpgradeActivityTest.Host host = controller.get();
        // A start screen left running by an earlier test may save its (empty) launch data meanwhile.
        ScDataStore.clearScData(RuntimeEnvironment.getApplication());
        WellChosenFragment home = waitFor(host);
        List<String> text = texts(home.getView());
        assertTrue(text.toString(), text.containsAll(java.util.Arrays.asList("VIP测评", "开户指南", "示例证券", "样本证券")));
        assertEquals(1, ((ViewGroup) module(home, PicOper.class).findViewById(R.id.banner_layout)).getChildCount());
        int modulesAsked = Collections.frequency(server.getRequests(), "getModules");

        home.refreshLayout.setRefreshing(true);
        for (int i = 0; i < 300 && Collections.frequency(server.getRequests(), "getModules") == modulesAsked; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(modulesAsked + 1, Collections.frequency(server.getRequests(), "getModules"));
        for (int i = 0; i < 300 && home.refreshLayout.isRefreshing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertFalse(home.refreshLayout.isRefreshing());
        assertTrue(texts(home.getView()).containsAll(java.util.Arrays.asList("VIP测评", "示例证券")));
    }

    private static View module(WellChosenFragment home, Class<?> type) {
        for (int i = 0; i < home.contentLayout2.getChildCount(); i++) {
            if (type.isInstance(home.contentLayout2.getChildAt(i))) {
                return home.contentLayout2.getChildAt(i);
            }
        }
        return null;
    }

    static WellChosenFragment waitFor(BaseActivity host) throws InterruptedException {
        WellChosenFragment home = null;
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            home = (WellChosenFragment) host.getSupportFragmentManager().findFragmentByTag("wf");
            if (home != null && home.contentLayout2 != null && home.contentLayout2.getChildCount() > 0
                    && !home.refreshLayout.isRefreshing() && !home.isLoading()) {
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                return home;
            }
            Thread.sleep(50);
        }
        return home;
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
