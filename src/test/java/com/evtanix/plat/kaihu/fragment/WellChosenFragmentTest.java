/*
 * Builds UpgradeActivityTest.Host and waits for the home fragment tagged "wf" to show its modules.
 * Checks the module texts, the single-picture block, the two-advert banner and its wrap-around,
 * the nearest-brokers list, a worked fee calculation, and a pull-to-refresh that sends one more
 * getModules request and ends. setUp and tearDown reset HomeDataManager, the session, stored
 * launch data and the advert table. This keeps results from depending on test order. Waits follow
 * one pattern: idle 100 ms of main-looper time, sleep 50 ms of real time, for up to 300 rounds,
 * because answers arrive on other threads.
 */
package com.evtanix.plat.kaihu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.HomeDataManager;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.component.NearbyQs;
import com.evtanix.plat.kaihu.db.DatabaseManager;
import com.evtanix.plat.kaihu.sdk.component.BannerComp;
import com.evtanix.plat.kaihu.sdk.component.CommissionCalculator;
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
 * lists and fills them from the server's tables (the nearest brokers from "getNearest"), the banner
 * from the advert table, and the fee calculator computes; pulling to refresh asks the server again.
 */
@RunWith(RobolectricTestRunner.class)
public class WellChosenFragmentTest {

    /**
     * Assigned by each test and destroyed in tearDown.
     */
    private ActivityController<UpgradeActivityTest.Host> controller;

    /**
     * A load an earlier test left unanswered keeps the shared HomeDataManager "loading" (state 1),
     * which a new page would only join: it is set idle. No launch data (ScData) from an earlier
     * start; a new request dispatcher.
     */
    @Before
    public void setUp() throws Exception {
        // loadState is private, so reflection sets it to 0 on the current singleton.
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
        // Resets the home data and deletes the advert rows so that the adverts inserted here do
        // not reach the next test.
        HomeDataManager.reset();
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).deleteAdvs();
    }

    @Test
    public void modulesShowServerDataAndRefresh() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        server.reset();
        // Two adverts in the advert table the banner shows (nothing in the app fills it).
        java.lang.reflect.Field db = DatabaseManager.class.getDeclaredField("database");
        db.setAccessible(true);
        // Each row has an id, an image URL and a jump string in the launch-URI form. Two rows give
        // the banner two pages.
        for (String id : new String[]{"a1", "a2"}) {
            ContentValues ad = new ContentValues();
            ad.put("adv_id", id);
            ad.put("img_url", "https://kaihu.example/" + id + ".png");
            ad.put("jump_url", "action=ymtz^webid=2804^url=https://kaihu.example/" + id);
            ((SQLiteDatabase) db.get(DatabaseManager.getInstance(RuntimeEnvironment.getApplication()))).insert("adv", null, ad);
        }
        // No launch intent is given. The test waits for the home fragment the flow adds under
        // "wf".
        controller = Robolectric.buildActivity(UpgradeActivityTest.Host.class).setup();
        UpgradeActivityTest.Host host = controller.get();
        // A start screen left running by an earlier test may save its (empty) launch data meanwhile.
        ScDataStore.clearScData(RuntimeEnvironment.getApplication());
        WellChosenFragment home = waitFor(host);
        List<String> text = texts(home.getView());
        // The collected texts are passed as the message, so a failure prints everything that was
        // shown.
        assertTrue(text.toString(), text.containsAll(java.util.Arrays.asList("VIP测评", "开户指南", "示例证券", "样本证券")));
        // The single-picture module shows one child in its banner layout.
        assertEquals(1, ((ViewGroup) module(home, PicOper.class).findViewById(R.id.banner_layout)).getChildCount());
        ViewPager banner = (ViewPager) module(home, BannerComp.class).findViewById(R.id.vp);
        // One banner page per advert row: 2.
        assertEquals(2, banner.getAdapter().getCount());
        // Past the last advert the banner turns to the first again.
        banner.setCurrentItem(1, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Item 2 is one past the last index, 1, of the two-page adapter; the banner wraps it to 0.
        // Each step idles a second so the smooth scroll and any page-change handling can run.
        banner.setCurrentItem(2, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, banner.getCurrentItem());
        // The indicator has one child per advert: 2.
        assertEquals(2, ((ViewGroup) module(home, BannerComp.class).findViewById(R.id.vp_indicator)).getChildCount());
        // The heading comes first, then the nearest brokers in the order the server gives.
        assertEquals(java.util.Arrays.asList("附近券商", "示例证券", "样本证券"), texts(module(home, NearbyQs.class)));
        View calculator = module(home, CommissionCalculator.class);
        ((RadioButton) calculator.findViewById(R.id.rb_simple_product)).setChecked(true);
        ((RadioButton) calculator.findViewById(R.id.rb_purchase_way)).setChecked(true);
        ((TextView) calculator.findViewById(R.id.et_transaction_price)).setText("10");
        ((TextView) calculator.findViewById(R.id.et_deal_count)).setText("10000");
        ((TextView) calculator.findViewById(R.id.et_commission_rate)).setText("3");
        // Turnover is 10 x 10000 = 100000, and the rate 3 is per ten thousand, so commission is
        // 100000 x 3 / 10000 = 30.00. The results list total, commission, transfer fee and stamp
        // duty in that order.
        calculator.findViewById(R.id.btn_calculator).performClick();
        // 10 x 10000 in Shanghai, bought at 3/10000: fee 30 + transfer fee 2 + no stamp duty on a buy.
        assertEquals(java.util.Arrays.asList("32.00", "30.00", "2.00", "0.00"), texts(calculator.findViewById(R.id.result_service)));
        // Counted before the refresh so that the refresh's own request can be told apart.
        int modulesAsked = Collections.frequency(server.getRequests(), "getModules");

        // Setting refreshing starts a reload in this layout. The loop waits until one more
        // getModules request is recorded.
        home.refreshLayout.setRefreshing(true);
        for (int i = 0; i < 300 && Collections.frequency(server.getRequests(), "getModules") == modulesAsked; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(modulesAsked + 1, Collections.frequency(server.getRequests(), "getModules"));
        // Then waits for the answer to be handled, which ends the refreshing state.
        for (int i = 0; i < 300 && home.refreshLayout.isRefreshing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertFalse(home.refreshLayout.isRefreshing());
        // After the refresh, the module texts are shown again.
        assertTrue(texts(home.getView()).containsAll(java.util.Arrays.asList("VIP测评", "示例证券")));
    }

    @Test
    public void backOnTheTitleBarClosesTheScreen() throws Exception {
        KaihuServer.startAndPoint().reset();
        controller = Robolectric.buildActivity(UpgradeActivityTest.Host.class).setup();
        ScDataStore.clearScData(RuntimeEnvironment.getApplication());
        WellChosenFragment home = waitFor(controller.get());
        // The title bar's back layout finishes the host activity.
        home.getView().findViewById(R.id.action_btn_layout).performClick();
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Returns the first direct child of componentLayout that is of the given type. It returns null
     * if none is, so a missing module fails at the caller's findViewById.
     */
    private static View module(WellChosenFragment home, Class<?> type) {
        for (int i = 0; i < home.componentLayout.getChildCount(); i++) {
            if (type.isInstance(home.componentLayout.getChildAt(i))) {
                return home.componentLayout.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Polls for the "wf" fragment until it has modules and is neither refreshing nor loading. It
     * then idles three more seconds of looper time so posted work can settle. After 300 rounds it
     * returns whatever it found, which may be null or not ready.
     */
    static WellChosenFragment waitFor(BaseActivity host) throws InterruptedException {
        WellChosenFragment home = null;
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            home = (WellChosenFragment) host.getSupportFragmentManager().findFragmentByTag("wf");
            if (home != null && home.componentLayout != null && home.componentLayout.getChildCount() > 0
                    && !home.refreshLayout.isRefreshing() && !home.isLoading()) {
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                return home;
            }
            Thread.sleep(50);
        }
        return home;
    }

    /**
     * The texts of visible, non-empty TextViews under the view, in depth-first view order.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible ends the walk for its whole subtree, so text in hidden
        // modules is left out.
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
