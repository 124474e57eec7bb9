/*
 * Opens KaihuListActi against KaihuServer and checks its QsListFragment, which is tagged "kh". The
 * loading frame is gone and the two server brokers are listed in order. Each row's first rating
 * star is as wide as dimen_32_dip. The title bar sits above the list, its search opens
 * QsSearchActivity, and its back button finishes the screen. Each test starts the server and calls
 * KaihuManager.release before building the screen. The list fills from an answer handled off the
 * main thread, so each test polls, idling the main looper and sleeping 50 ms, for up to 100
 * rounds.
 */
package com.evtanix.plat.kaihu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.KaihuListActi;
import com.evtanix.plat.kaihu.activity.QsSearchActivity;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The broker list screen asks the server for its brokers, hides the loading page once the list
 * arrives on the message bus (8449), and shows them. (The sort popup is not reachable: in plugin
 * mode, always on, the left button closes the screen. There is no load-more: the list is the one
 * getBrokerRank answer, and reaching its end only records the event g_btn_kh.)
 */
@RunWith(RobolectricTestRunner.class)
public class QsListFragmentTest {

    @Test
    public void serverBrokersAreListed() throws Exception {
        KaihuServer.startAndPoint();
        KaihuManager.release();
        KaihuListActi acti = Robolectric.buildActivity(KaihuListActi.class).setup().get();
        QsListFragment fragment = (QsListFragment) acti.getSupportFragmentManager().findFragmentByTag("kh");
        ListView list = (ListView) fragment.getView().findViewById(R.id.list_view);
        // Stops at two rows, the number of brokers expected below.
        for (int i = 0; i < 100 && list.getCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more second of looper time lets work posted after the list arrives, such as hiding
        // the loading frame, run before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.fl_loading_pager).getVisibility());
        assertEquals(Arrays.asList("示例证券", "样本证券"), names(list));
    }

    @Test
    public void rowStarsHaveTheDetailPagesSize() throws Exception {
        KaihuServer.startAndPoint();
        KaihuManager.release();
        KaihuListActi acti = Robolectric.buildActivity(KaihuListActi.class).setup().get();
        ListView list = (ListView) acti.getSupportFragmentManager().findFragmentByTag("kh").getView().findViewById(R.id.list_view);
        // This waits on child views, not on the adapter count, because the test reads a laid-out
        // row.
        for (int i = 0; i < 100 && list.getChildCount() < 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The star width is read from the first child of the first row's rating bar.
        ViewGroup stars = (ViewGroup) list.getChildAt(0).findViewById(R.id.ratingBar);
        assertEquals(acti.getResources().getDimensionPixelSize(R.dimen.dimen_32_dip),
                stars.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void titleBarAboveTheListLeadsToSearchAndBack() throws Exception {
        KaihuServer.startAndPoint();
        KaihuManager.release();
        KaihuListActi acti = Robolectric.buildActivity(KaihuListActi.class).setup().get();
        View root = acti.getSupportFragmentManager().findFragmentByTag("kh").getView();
        ListView list = (ListView) root.findViewById(R.id.list_view);
        for (int i = 0; i < 100 && list.getCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View search = root.findViewById(R.id.search_btn_layout);
        View back = root.findViewById(R.id.action_btn_layout);
        // Heights above zero show that both title-bar buttons were laid out with a size.
        assertTrue(search.getHeight() > 0 && back.getHeight() > 0);
        // Window coordinates: the bottom of the search button is at or above the top of the list.
        assertTrue(top(search) + search.getHeight() <= top(list));
        assertEquals("返回", ((TextView) root.findViewById(R.id.action_btn)).getText().toString());

        search.performClick();
        // The next started activity, recorded by the activity's shadow, must be the search screen.
        assertEquals(QsSearchActivity.class.getName(), shadowOf(acti).getNextStartedActivity().getComponent().getClassName());
        back.performClick(); // plugin mode: back to the host
        assertTrue(acti.isFinishing());
    }

    /**
     * Returns the view's y position in its window, which lets views in different parents be
     * compared.
     */
    private static int top(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return xy[1];
    }

    /** The broker names the list's rows show, top to bottom. */
    private static List<String> names(ListView list) {
        // Walks each row in child order, so names come out top to bottom.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), names);
        }
        return names;
    }

    private static void collect(View view, List<String> out) {
        // Only visible TextViews whose text ends with 证券 count as broker names; other row text is
        // skipped.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().endsWith("证券")) {
            out.add(((TextView) view).getText().toString());
        }
        // A depth-first walk, so names within a row keep their view order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
