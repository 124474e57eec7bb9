/*
 * Exercises ExpandListView2, which keeps one child view per adapter item, against an ArrayAdapter
 * and a bare BaseAdapter. The first test shows the children following adapter.add, and a row click
 * reporting the adapter's item object. The second shows that after notifyDataSetChanged the row is
 * replaced by whatever getView now returns, still one child per item.
 */
package com.evtanix.plat.kaihu.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExpandListView2Test {

    @Test
    public void showsAdapterItemsAndReportsClicks() {
        // The attribute set is null because the view is built in code, not from XML.
        ExpandListView2 listView = new ExpandListView2(RuntimeEnvironment.getApplication(), null);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b")));
        // A holder array, so the listener can store the clicked item.
        final Object[] clicked = {null};
        listView.setOnItemClickListener(new ExpandListView2.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view, int index) {
                clicked[0] = item;
            }
        });
        listView.setAdapter(adapter);
        // The children exist right after setAdapter, with no layout pass.
        assertEquals(2, listView.getChildCount());

        adapter.add("c");
        // add notifies the adapter's observers, so the view rebuilds to three rows without another
        // setAdapter.
        assertEquals(3, listView.getChildCount());
        listView.getChildAt(2).performClick();
        // onItemClick is handed the item itself, here "c", not only its index.
        assertEquals("c", clicked[0]);
    }

    @Test
    public void aFreshViewFromTheAdapterReplacesTheOldRow() {
        ExpandListView2 listView = new ExpandListView2(RuntimeEnvironment.getApplication(), null);
        final String[] items = {"a"};
        BaseAdapter adapter = new BaseAdapter() {
            public int getCount() { return items.length; }
            public Object getItem(int position) { return items[position]; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                // Always returns a new TextView and ignores convertView, so the test can see
                // whether the list takes the new view.
                TextView view = new TextView(parent.getContext());
                view.setText(items[position]);
                return view;
            }
        };
        listView.setAdapter(adapter);

        items[0] = "b";
        adapter.notifyDataSetChanged();
        // Still one child: the new view replaces the old one rather than being added beside it.
        assertEquals(1, listView.getChildCount());
        assertEquals("b", ((TextView) listView.getChildAt(0)).getText().toString());
    }
}
