/*
 * Checks that postRefresh called on a layout not yet attached is held until the layout is on
 * screen. After attachment and a main-looper idle, the listener has run exactly once and the
 * layout reports it is refreshing.
 */
package com.evtanix.plat.refreshlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {

    @Test
    public void postedRefreshReachesListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeRefreshLayout layout = new SwipeRefreshLayout(activity);
        // The layout gets a child before any refresh is posted.
        layout.addView(new TextView(activity));
        // A one-slot array lets the anonymous listener count calls, since it can only use
        // effectively final locals.
        final int[] refreshes = new int[1];
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayout refreshLayout) {
                refreshes[0]++;
            }
        });

        // Posted before the view is attached: it runs once the layout is on screen.
        layout.postRefresh();
        assertEquals(0, refreshes[0]);
        activity.setContentView(layout);
        // Attaching alone is not enough; the posted work runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, refreshes[0]);
        assertTrue(layout.isRefreshing());
    }
}
