package com.evtanix.plat.refreshlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {

    @Test
    public void postedRefreshReachesListener() {
        SwipeRefreshLayout layout = new SwipeRefreshLayout(RuntimeEnvironment.getApplication());
        layout.addView(new TextView(RuntimeEnvironment.getApplication()));
        final int[] refreshes = new int[1];
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayout refreshLayout) {
                refreshes[0]++;
            }
        });

        layout.postRefresh();
        assertEquals(0, refreshes[0]);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, refreshes[0]);
        assertTrue(layout.isRefreshing());
    }
}
