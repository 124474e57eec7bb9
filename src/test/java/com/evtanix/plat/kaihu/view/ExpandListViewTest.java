/*
 * Checks that ExpandListView keeps one child per adapter item as the adapter changes, and that
 * clicking a child reports its position. It also checks that getItem reads through to the adapter
 * and that setting a null adapter removes all children.
 */
package com.evtanix.plat.kaihu.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExpandListViewTest {

    @Test
    public void itemsFollowAdapterAndReportClicks() {
        ExpandListView listView = new ExpandListView(RuntimeEnvironment.getApplication());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b")));
        // Starts at -1, so a missed click cannot be mistaken for position 0.
        final int[] clicked = {-1};
        listView.setOnItemClickListener(new ExpandListView.OnItemClickListener() {
            @Override
            public void onItemClick(ExpandListView parent, View view, int position, long id) {
                clicked[0] = position;
            }
        });
        listView.setAdapter(adapter);
        assertEquals(2, listView.getChildCount());

        adapter.add("c");
        assertEquals(3, listView.getChildCount());
        listView.getChildAt(2).performClick();
        assertEquals(2, clicked[0]);
        // The item at position 2 is the "c" added after setAdapter.
        assertEquals("c", listView.getItem(2));
    }

    @Test
    public void aNullAdapterTakesTheOldItemsAway() {
        ExpandListView listView = new ExpandListView(RuntimeEnvironment.getApplication());
        listView.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b"))));
        // A null adapter is accepted and removes the rows left by the earlier one.
        listView.setAdapter(null);
        assertEquals(0, listView.getChildCount());
    }
}
